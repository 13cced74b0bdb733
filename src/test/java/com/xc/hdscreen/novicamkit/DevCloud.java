package com.xc.hdscreen.novicamkit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.xc.hdscreen.novicamkit.manage.AccountManager;
import com.xc.hdscreen.novicamkit.utils.StringCache;

import org.robolectric.RuntimeEnvironment;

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
    public static CloudState.Account signIn(String name) {
        CloudServer.start();
        CloudServer.reset();
        CloudState.Account a = CloudState.addAccount(name, "secret1");
        AccountManager.getInstance().loginAction(name, "secret1");
        until(() -> StringCache.getInstance().getBooleanPreference("islogin"));
        return a;
    }

    /** A device bound to the account, as the bind flow leaves it. */
    public static CloudState.Device bound(CloudState.Account owner, String id, String type, boolean online) {
        CloudState.Device d = new CloudState.Device(id, "cam " + id);
        d.model = type.equals("IPC") ? "1001" : "2001";
        d.type = type;
        d.localUser = "admin";
        d.localPwd = "pw" + id;
        d.online = online;
        d.owner = owner;
        return CloudState.addDevice(d);
    }

    /** Runs the main looper until the condition holds (HTTP answers come from other threads). */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Records the app's broadcasts of an action. */
    public static List<Intent> record(String action) {
        final List<Intent> got = new ArrayList<>();
        Context ctx = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }
}
