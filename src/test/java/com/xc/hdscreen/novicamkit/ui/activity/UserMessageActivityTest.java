/*
 * Changes the signed-in user's profile: nickname and real name through the setting screen, and the
 * avatar through camera or gallery and then crop. Each change is checked both in the cloud's
 * account record and in the user info cached in StringCache. Setup adds the account with names
 * before logging in, so the login reads them. The failure case stops the cloud in the middle of
 * the test and always restarts it afterwards.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.ui.activity.Screens.fromMine;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.logIn;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.opened;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.type;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.bean.UserInfo;
import com.xc.hdscreen.novicamkit.utils.StringCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cloudstub.CloudServer;
import cloudstub.CloudState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserMessageActivityTest {

    /**
     * The cloud's record of the account; its fields show what the app sent.
     */
    private CloudState.Account account;

    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @Before
    public void setUp() {
        Screens.reset();
        // Names are set before login so the app's cached user info holds them.
        account = CloudState.addAccount("gus@mail.example", "secret1");
        account.nickname = "Gus";
        account.realName = "Gus Grey";
        logIn("gus@mail.example", "secret1");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheUserAndItsRowsChangeNicknameAndRealName() {
        UserMessageActivity profile = fromMine(R.id.about_me, UserMessageActivity.class);
        assertEquals("Gus", text(profile, R.id.username));
        assertEquals("Gus Grey", text(profile, R.id.name_real));
        assertEquals("gus@mail.example", text(profile, R.id.email_textview));

        profile.findViewById(R.id.nickname_rel).performClick();
        UserMsg_SettingActivity nick = opened(UserMsg_SettingActivity.class);
        // The setting screen opens with the current value in its field.
        assertEquals("Gus", text(nick, R.id.detail_msg));
        type(nick, R.id.detail_msg, "Gussy");
        nick.findViewById(R.id.title_right_text).performClick();
        // The screen closes once the cloud has the change, so the next row starts from the saved
        // state.
        waitFor(nick::isFinishing);

        profile.findViewById(R.id.realname_rel).performClick();
        UserMsg_SettingActivity real = opened(UserMsg_SettingActivity.class);
        type(real, R.id.detail_msg, "Gustav Grey");
        real.findViewById(R.id.title_right_text).performClick();
        waitFor(real::isFinishing);

        assertEquals("Gussy", account.nickname);
        assertEquals("Gustav Grey", account.realName);
        UserInfo info = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
        assertEquals("Gussy", info.getSubName());
        assertEquals("Gustav Grey", info.getRealName());
    }

    @Test
    public void aCroppedCameraPhotoBecomesTheAvatar() throws Exception {
        UserMessageActivity profile = fromMine(R.id.about_me, UserMessageActivity.class);
        profile.findViewById(R.id.pic).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.icon_camera).performClick();

        ShadowActivity shadow = shadowOf(profile);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera's result carries no data; the screen still goes on to ask for a crop.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(130, 110, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2080C0);
        // The crop hands back a 130×110 bitmap under the "data" extra, which the screen uploads.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // Both must hold: the cloud has an avatar, and the cached user info points at that same
        // path.
        waitFor(() -> !account.avatar.isEmpty() && ((UserInfo) StringCache.getInstance().getBusinessDate("userInfo"))
                .getUserIconPath().equals(account.avatar));
        // The screen writes the cropped picture into the freeipIcon folder; the first file found
        // there is compared.
        File[] written = new File(Environment.getExternalStorageDirectory(), "freeipIcon").listFiles();
        byte[] jpeg = Files.readAllBytes(written[0].toPath());
        // The local file and the upload hold the same bytes, starting with the JPEG start marker.
        assertArrayEquals(jpeg, CloudState.file(account.avatar).bytes);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        ImageView pic = profile.findViewById(R.id.pic);
        // The view must move to a bitmap of its own, not the object the crop handed back.
        waitFor(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap() != photo);
        assertNotNull(pic.getDrawable());
    }

    @Test
    public void aCancelledOrEmptyPictureChangesNothingAndAFailedUploadSaysSo() {
        UserMessageActivity profile = fromMine(R.id.about_me, UserMessageActivity.class);
        profile.findViewById(R.id.pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.icon_camera).performClick();
        ShadowActivity shadow = shadowOf(profile);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // Drains every request that followed the cancelled camera; none of them may be a crop.
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            assertNotEquals("com.android.camera.action.CROP", next.intent.getAction());
        }

        profile.findViewById(R.id.pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_picture).performClick();
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // A cancelled crop with unrelated extras must leave the avatar unchanged.
        shadow.receiveResult(crop, Activity.RESULT_CANCELED, new Intent().putExtra("other", 1));
        Bitmap photo = Bitmap.createBitmap(130, 110, Bitmap.Config.ARGB_8888);
        // With the cloud stopped, the upload of the next crop fails.
        CloudServer.stop();
        try {
            shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
            waitFor(() -> profile.getString(R.string.icon_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restarted in finally because @BeforeClass starts it only once, so the class's later
            // tests still have a cloud even if the wait failed.
            CloudServer.start();
        }
        // Neither the cancelled steps nor the failed upload set an avatar.
        assertEquals("", account.avatar);
    }
}
