/*
 * Static helpers for device-screen tests. signIn resets CloudServer and the NativeMediaPlayer
 * devices and logs an account in through AccountManager. bound adds a device for that account to
 * CloudState. The remaining helpers read and drive views, activity results and broadcasts. Waiting
 * goes through Screens.waitFor or AppRunner.waitFor, which run the main looper so that HTTP
 * answers and broadcasts can arrive.
 */
package com.xc.hdscreen.novicamkit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.manage.AccountManager;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;
import com.xc.hdscreen.novicamkit.ui.activity.Screens;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloudstub.CloudServer;
import cloudstub.CloudState;

/** Test helpers for the device screens: the cloud stand-in with a signed-in account, waiting, broadcasts. */
public final class DevCloud {

    private DevCloud() {
    }

    /** A fresh cloud with the account signed in through the app's own login. */
    /** A small JPEG picture, as a camera or a phone would send. */
    public static byte[] jpeg() {
        // Encodes an 8 by 8 RGB image, all black as a new BufferedImage is, to JPEG in memory; an
        // IOException is rethrown unchecked.
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpeg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static CloudState.Account signIn(String name) {
        CloudServer.start();
        CloudServer.reset();
        NativeMediaPlayer.clearDevices();
        CloudState.Account a = CloudState.addAccount(name, "secret1");
        // Logs in through the app's own manager, then waits until the stored islogin preference is
        // true, so the session is in place when signIn returns.
        AccountManager.getInstance().loginAction(name, "secret1");
        until(() -> StringCache.getInstance().getBooleanPreference("islogin"));
        return a;
    }

    /** A device bound to the account, as the bind flow leaves it; when online the device library reaches it too. */
    public static CloudState.Device bound(CloudState.Account owner, String id, String type, boolean online) {
        CloudState.Device d = new CloudState.Device(id, "cam " + id);
        // Only the type "IPC" gets model "1001"; any other type, NVR included, gets "2001".
        d.model = type.equals("IPC") ? "1001" : "2001";
        d.type = type;
        d.localUser = "admin";
        // The local password is "pw" plus the id, e.g. pwIPC0000000001, the same value registered
        // with the device library below.
        d.localPwd = "pw" + id;
        d.online = online;
        d.owner = owner;
        if (online) {
            // Only online devices are registered with NativeMediaPlayer, with the same name,
            // model, user and password as the cloud record.
            NativeMediaPlayer.addDevice(id, "{name:'" + d.name + "',model:'" + d.model + "',user:'admin',pwd:'pw" + id + "'}");
        }
        return CloudState.addDevice(d);
    }

    /** Runs the main looper until the condition holds (HTTP answers come from other threads). */
    public static void until(BooleanSupplier done) {
        Screens.waitFor(done);
    }

    /** The device manager, opened from the main screen's menu (its guide already seen), with its list loaded. */
    public static Activity deviceManager(AppRunner app) {
        // Saved before MainActivity is built, so the value is already stored when the activity
        // starts.
        StringCache.getInstance().saveBooleanPreference("isfirststart_1", true);
        Activity main = app.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.dev_manager).performClick();
        // Waits until the list view exists and its adapter holds at least one row; if that never
        // happens within AppRunner's 10 s, the assertion fails.
        assertTrue(app.waitFor(() -> main.findViewById(R.id.device_list) != null
                && ((ListView) main.findViewById(R.id.device_list)).getAdapter().getCount() > 0));
        return main;
    }

    /** Picks one of the device manager's ways of adding a device: 0 by serial number, 1 by shaking. */
    public static void addDevice(Activity main, int way) {
        // The right-hand text of the device manager's title bar opens the chooser, and clickOnItem
        // picks the way by its position in the latest AlertDialog.
        main.findViewById(R.id.device_manager_title).findViewById(R.id.title_right_text).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(way);
    }

    /** The texts of a view's TextViews, joined by "|". */
    public static String texts(View v) {
        // A TextView ends the recursion. Other views join the non-empty texts of their children,
        // depth first; e.g. a row holding "cam 1" and "online" gives "cam 1|online".
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        // A view that is not a ViewGroup and not a TextView ends the loop at once and yields an
        // empty string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) {
                sb.append(sb.length() > 0 ? "|" : "").append(t);
            }
        }
        return sb.toString();
    }

    /** The texts of a list's rows, joined by "|". */
    public static String rows(AbsListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh from the adapter with no recycled view, so the texts
            // reflect the adapter's data, not what is on screen.
            sb.append(i > 0 ? "|" : "").append(texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** Taps the first row of a list whose texts hold the text. */
    public static void clickRow(AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                // Only the first matching row is clicked, with i as both its position and its id.
                list.performItemClick(row, i, i);
                return;
            }
        }
        // The failure message lists every row's texts to show what was there.
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** Hands the result of a finished activity, started for a result, back to the one that started it. */
    public static void returnResult(Activity parent, Activity child) {
        // The child's own intent is passed as the request intent, together with the result code
        // and data the child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Started intents keep copies of their extras, as Android's parcelling gives them (Robolectric
     * hands on the same objects, which the starter may change after starting).
     */
    public static void parcelStartedIntents() {
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                // The extras are written to a Parcel and read back with the test's class loader,
                // so parcelable and serializable values come back as new objects.
                // setDataPosition(0) rewinds the Parcel before reading. Intents without extras
                // pass unchanged.
                if (intent.getExtras() != null) {
                    Parcel p = Parcel.obtain();
                    p.writeBundle(intent.getExtras());
                    p.setDataPosition(0);
                    intent.replaceExtras(p.readBundle(DevCloud.class.getClassLoader()));
                    p.recycle();
                }
                // Returning null lets the start proceed instead of being intercepted by the
                // monitor.
                return null;
            }
        });
    }

    /** Records the app's broadcasts of an action. */
    public static List<Intent> record(String action) {
        // Filled as broadcasts are delivered; callers wait on its size, e.g. until(() ->
        // got.size() == 1).
        final List<Intent> got = new ArrayList<>();
        Context ctx = RuntimeEnvironment.getApplication();
        // Registered on the application and not unregistered here, so it keeps recording for the
        // rest of the test.
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        return got;
    }
}
