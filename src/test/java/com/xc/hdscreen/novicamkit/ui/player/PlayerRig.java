/*
 * Shared fixture for the player tests. The constructor resets the cloud server and the device
 * list, creates the account ann and stores her as already signed in. camera() registers a camera
 * both in the cloud state and with NativeMediaPlayer, and show() launches the app and opens a menu
 * screen. add() and answer() complete the trip through the channel chooser by passing the
 * chooser's result back to the host by hand. The tests register their cameras before calling
 * show().
 */
package com.xc.hdscreen.novicamkit.ui.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ListView;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.base.MyApplication;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;

import cloudstub.CloudServer;
import cloudstub.CloudState;

/** The player tests' world: an account signed in, its cameras in the cloud and on the network, a screen hosting a player fragment. */
public final class PlayerRig {

    public final AppRunner app = new AppRunner();
    public final CloudState.Account account;
    /**
     * Null until launch() sets it to the main activity; show() and answer() rely on it.
     */
    public BaseActivity host;

    public PlayerRig() {
        // reset() clears what earlier tests left in the cloud state, so each rig starts from an
        // empty cloud with only ann's account.
        CloudServer.start();
        CloudServer.reset();
        NativeMediaPlayer.clearDevices();
        account = CloudState.addAccount("ann", "secret1");
        // signed in before: the app's start signs in again and registers with the device library
        StringCache.getInstance().addCache("user_name", "ann");
        StringCache.getInstance().addCache("password", "secret1");
        StringCache.getInstance().saveBooleanPreference("islogin", true);
        // Cleared here so that launch() can wait for startup to set it true again.
        MyApplication.registerJni = false;
    }

    /** Starts the app from the launcher and waits for the main screen. */
    public MainActivity launch() {
        app.launch();
        // The wait needs the main activity on top, its content fragment set and registerJni true
        // before the activity is handed on.
        assertTrue(app.waitFor(() -> app.top() instanceof MainActivity
                && ((MainActivity) app.top()).getContentFragment() != null && MyApplication.registerJni));
        host = (MainActivity) app.top();
        return (MainActivity) host;
    }

    /** A camera bound to the account, known to the cloud and answering on the network, its account admin / pw<id>. */
    public CloudState.Device camera(String id, String name, String detailType, String model, int channels, int streams) {
        CloudState.Device d = new CloudState.Device(id, name);
        d.model = model;
        d.detailType = detailType;
        d.channelSum = channels;
        d.localUser = "admin";
        // For id C1 this is pwC1. The same user and password go into the NativeMediaPlayer entry
        // below, so cloud and device agree until a test changes one.
        d.localPwd = "pw" + id;
        d.online = true;
        d.owner = account;
        NativeMediaPlayer.addDevice(id, "{name:'" + name + "',type:'" + detailType + "',model:'" + model
                + "',channels:" + channels + ",streams:" + streams + ",user:'admin',pwd:'pw" + id + "'}");
        return CloudState.addDevice(d);
    }

    /** Starts the app and shows the screen of this menu item, as the menu does. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T show(int menuItem) {
        launch().findViewById(menuItem).performClick();
        // Idles so that the menu click's fragment change runs before the content fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Unchecked: T is whatever the caller assigns to, so a wrong type fails with a
        // ClassCastException at the caller.
        return (T) host.getContentFragment();
    }

    /** Taps the screen, ticks these rows in the chooser the app opens and hands its answer back. */
    public void add(FrameLayoutScreenView screens, int slot, String... rows) {
        // Tapping the slot starts the chooser, which app.follow() hands back.
        screens.getChildAt(slot).performClick();
        Activity chooser = app.follow();
        ListView list = (ListView) chooser.findViewById(R.id.choose_list);
        assertTrue(app.waitFor(() -> list.getCount() > 0));
        for (String row : rows) {
            int i = 0;
            // Matches the row text exactly, e.g. "porch  CH1" with two spaces.
            while (!row.equals(list.getItemAtPosition(i))) {
                i++;
            }
            list.setItemChecked(i, true);
        }
        answer(chooser);
    }

    /** Presses the chooser's OK and hands its answer to the screen that opened it. */
    public void answer(Activity chooser) {
        chooser.findViewById(R.id.choose_ok).performClick();
        // Delivers the result to host by hand, pairing the chooser's starting intent with its
        // result code and data, then idles so the host acts on it.
        shadowOf(host).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Slides a finger across the grid by dx, dy. */
    public static void swipe(FrameLayoutScreenView screens, float dx, float dy) {
        // Starts at the grid's centre; the move and up events share the end point, so the gesture
        // covers exactly dx, dy over 20 ms.
        float x = screens.getWidth() / 2f, y = screens.getHeight() / 2f;
        screens.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        screens.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        screens.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The resource a drawable was made from. */
    public static int res(Drawable d) {
        // The resource id Robolectric recorded when the drawable was loaded, compared against
        // R.drawable ids.
        return shadowOf(d).getCreatedFromResId();
    }

    /** Chooses the screen, as a tap does, and tells whether it plays. */
    public static boolean playing(FrameLayoutScreenView screens, int slot) {
        // The tap changes the chosen screen, so this check also has a side effect.
        screens.getChildAt(slot).performClick();
        return screens.isChoosePlaying();
    }
}
