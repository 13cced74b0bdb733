/*
 * Sends feedback from the suggestion screen, which is reached from the "mine" screen after a fresh
 * reset and sign-in before each test. The text and contact are typed into their fields, and the
 * submit button either refuses them with a toast or sends them to the cloud and closes the screen.
 * CloudState.feedback() then shows what arrived. One case adds a gallery picture by handing a JPEG
 * file back as the pick result and checks the uploaded bytes.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.ui.activity.Screens.fromMine;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.type;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.xc.hdscreen.novicamkit.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cloudstub.CloudServer;
import cloudstub.CloudState;

/**
 * NATIVE graphics so Bitmap pixels and JPEG compression produce real data for the upload to carry.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuggestionActivityTest {

    private SuggestionActivity screen;

    @BeforeClass
    public static void cloud() {
        // Started once for the class; reset() in setUp clears its state between tests.
        CloudServer.start();
    }

    @Before
    public void setUp() {
        Screens.reset();
        // A new suggestion screen for each test, with a signed-in user.
        screen = fromMine(R.id.suggest, SuggestionActivity.class);
    }

    @Test
    public void textAndContactReachTheCloud() {
        type(screen, R.id.sugg_edit, "The live view stalls");
        type(screen, R.id.write_down, "ivy@mail.example");
        screen.findViewById(R.id.tj).performClick();
        // The screen closes only after the cloud has answered, so the feedback is stored by the
        // time this returns.
        waitFor(screen::isFinishing);
        CloudState.Feedback got = CloudState.feedback().get(0);
        assertEquals("The live view stalls", got.message);
        assertEquals("ivy@mail.example", got.info);
    }

    @Test
    public void aMobileNumberIsSentAndOtherContactTextIsRefused() {
        type(screen, R.id.sugg_edit, "No sound");
        type(screen, R.id.write_down, "call me");
        screen.findViewById(R.id.tj).performClick();
        assertEquals(screen.getString(R.string.error_input), ShadowToast.getTextOfLatestToast());
        // The count taken after the refusal lets the next step prove that a valid number adds no
        // toast.
        int toasts = ShadowToast.shownToastCount();
        type(screen, R.id.write_down, "13812345678");
        screen.findViewById(R.id.tj).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        waitFor(screen::isFinishing);
        // Only one record: the refused contact never reached the cloud.
        assertEquals(1, CloudState.feedback().size());
        assertEquals("13812345678", CloudState.feedback().get(0).info);
    }

    @Test
    public void emptyTextIsRefused() {
        // Text of spaces only counts as empty.
        type(screen, R.id.sugg_edit, "   ");
        screen.findViewById(R.id.tj).performClick();
        assertEquals(screen.getString(R.string.content_null), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedWithTheTextAndContact() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "gallery.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF40A040);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400×300 image written as JPEG at quality 90 to external storage, where a gallery
            // pick can point.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        screen.findViewById(R.id.add_img).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // add_img starts a pick for a result, and that request is what is answered below.
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The result carries the file's URI, the way a gallery answers a pick.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        type(screen, R.id.sugg_edit, "See the picture");
        type(screen, R.id.write_down, "ivy@mail.example");
        screen.findViewById(R.id.tj).performClick();
        waitFor(screen::isFinishing);
        assertEquals(1, CloudState.feedback().size());
        CloudState.Feedback got = CloudState.feedback().get(0);
        assertEquals("See the picture", got.message);
        assertEquals("ivy@mail.example", got.info);
        // got.pic names the uploaded file in the cloud; its first two bytes are the JPEG start
        // marker that compress wrote.
        byte[] stored = CloudState.file(got.pic).bytes;
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
    }
}
