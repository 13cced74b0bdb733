package com.xc.hdscreen.novicamkit.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.xc.hdscreen.novicamkit.manage.AccountManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cloudstub.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    public static class Host extends BaseActivity {
        final List<String> got = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(1);
            setContentView(content);
        }

        @Override
        public boolean hasFragment() {
            return true;
        }

        @Override
        public int getFramentLayoutID(String tag) {
            return "menu".equals(tag) ? 0 : 1;
        }

        @Override
        public void addFragment() {
            addFragment("a", Page.class);
            addFragment("b", Page.class);
            addFragment("menu", Page.class);
        }

        @Override
        public List<String> getActions() {
            return Collections.singletonList("com.longse.freeip.getlocaleip");
        }

        @Override
        public void action(String action, Intent intent, BroadcastReceiver receiver) {
            got.add(action + ":" + intent.getIntExtra(Action.RESULT_KEY, -1));
        }
    }

    public static class Page extends BaseFragment {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onShow() {
            calls.add("show");
        }

        @Override
        public void onHide() {
            calls.add("hide");
        }
    }

    @Test
    public void showFragmentHidesThePreviousAndCallsOnHideOnShow() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.showFragment("a");
        shadowOf(Looper.getMainLooper()).idle();
        Page a = (Page) host.getContentFragment();
        host.showFragment("b");
        host.showFragment("menu");
        host.showFragment("unknown");
        shadowOf(Looper.getMainLooper()).idle();
        Page b = (Page) host.getContentFragment();
        assertTrue(a.isHidden());
        assertEquals(Collections.singletonList("hide"), a.calls);

        host.showFragment("a");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(a, host.getContentFragment());
        assertFalse(a.isHidden());
        assertEquals(java.util.Arrays.asList("hide", "show"), a.calls);
        assertEquals(Collections.singletonList("hide"), b.calls);
    }

    @Test
    public void cloudAnswerReachesTheListingActivityUntilItIsDestroyed() throws Exception {
        ActivityController<Host> c = Robolectric.buildActivity(Host.class).setup();
        AccountManager.getInstance().getLocaleIP();
        for (int i = 0; i < 100 && c.get().got.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.singletonList("com.longse.freeip.getlocaleip:200"), c.get().got);
        assertEquals("localhost", AppContext.reginPlatform);

        c.destroy();
        Action.actionBroadcast(c.get(), 401, "com.longse.freeip.getlocaleip");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, c.get().got.size());
    }
}
