/*
 * Tests the "Mine" screen reached from the drawer's avatar, with native graphics so PNG encoding
 * and decoding produce real bitmaps. The test gives a stub account a nickname and an uploaded
 * avatar, logs in, and starts a new process. It then launches `MainActivity` and waits for the
 * header image to load. Tapping the avatar must send one "closeplayer" broadcast and open
 * `MineActivity` with the account's details. Each settings row on that screen must then start its
 * own activity.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.ui.activity.Screens.launch;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.logIn;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.DevCloud;
import com.xc.hdscreen.novicamkit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.List;

import cloudstub.CloudServer;
import cloudstub.CloudState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineActivityTest {

    /**
     * A new runner per test, closed in `tearDown`.
     */
    private final AppRunner app = new AppRunner();

    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @Before
    public void setUp() {
        Screens.reset();
    }

    @After
    public void tearDown() {
        app.close();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theMenusAvatarOpensMineWithTheUserAndItsRowsOpenTheSettings() {
        CloudState.Account kim = CloudState.addAccount("kim@mail.example", "secret1");
        kim.nickname = "Kim";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40 by 40 bitmap encoded as PNG; the quality value has no effect on lossless PNG.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The avatar address joins a host to the path that `putFile` returns, so the app fetches
        // the bytes stored in the stub.
        kim.avatar = "http://www.camcloud.example" + CloudState.putFile("/as/user/img/kim.png", "image/png", png.toByteArray());
        logIn("kim@mail.example", "secret1");
        // The launch below then starts from the saved login, as a fresh start of the app would.
        Screens.newProcess();

        MainActivity main = launch(app);
        ImageView head = main.findViewById(R.id.head_img);
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
        // Once the avatar has loaded, the placeholder image is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.none_img).getVisibility());
        // Recording starts before the tap, so the broadcast it causes is captured.
        List<Intent> closing = DevCloud.record("com.longse.freeip.closeplayer");
        main.findViewById(R.id.head_img_layout).performClick();
        MineActivity mine = (MineActivity) app.follow();
        // Exactly one broadcast per tap.
        assertEquals(1, closing.size());
        assertEquals("Kim", text(mine, R.id.name_mine));
        assertEquals("Email: kim@mail.example", text(mine, R.id.email_mine));
        assertEquals("0", text(mine, R.id.summ_show));
        ImageView avatar = mine.findViewById(R.id.mine_img);
        // The avatar is fetched again for this screen, so the test waits until it appears.
        waitFor(() -> avatar.getDrawable() != null);

        // Each row pairs a view id with the activity it must start.
        Object[][] rows = {{R.id.version_look, CheckVersionActivity.class}, {R.id.about_me, UserMessageActivity.class},
                {R.id.sum_set, SummerTimeSetActivity.class}, {R.id.suggest, SuggestionActivity.class},
                {R.id.img_set, ImageActivity.class}};
        for (Object[] row : rows) {
            mine.findViewById((Integer) row[0]).performClick();
            // `getNextStartedActivity` removes the intent it returns, so each row is checked
            // against its own start.
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity().getComponent().getClassName());
        }
    }
}
