/*
 * Checks BaseActivity's fragment switching with a minimal host that adds three Page fragments. Two
 * of them use layout id 1 and "menu" uses 0. Page records its onShow and onHide calls, so the test
 * can see which fragment was hidden or shown as showFragment moves between tags.
 */
package com.xc.hdscreen.novicamkit.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            // Id 1 is what getFramentLayoutID returns for every tag except "menu", so those
            // fragments are placed in this frame.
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
        // Idles the main looper so the fragment work from showFragment has run before the content
        // fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        Page a = (Page) host.getContentFragment();
        host.showFragment("b");
        // After "b", the tags "menu" and an unregistered "unknown" are shown; the content fragment
        // read next is still expected to be b.
        host.showFragment("menu");
        host.showFragment("unknown");
        shadowOf(Looper.getMainLooper()).idle();
        Page b = (Page) host.getContentFragment();
        assertTrue(a.isHidden());
        // a got one hide when b came, and no show call for its first showing.
        assertEquals(Collections.singletonList("hide"), a.calls);

        host.showFragment("a");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(a, host.getContentFragment());
        assertFalse(a.isHidden());
        // Returning to a adds exactly one show after its hide, while b has received a single hide.
        assertEquals(java.util.Arrays.asList("hide", "show"), a.calls);
        assertEquals(Collections.singletonList("hide"), b.calls);
    }
}
