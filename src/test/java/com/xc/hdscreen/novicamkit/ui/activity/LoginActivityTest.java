/*
 * Tests the login screen against the `CloudServer` stub. The cases are a wrong password showing
 * the server's text, an empty field refused on the device, and the drop-down of earlier user
 * names. Each test starts from `Screens.reset`, and `StringCache` plus the "p2pUser" shared
 * preferences are read to see what the screen stored. The history test fills the history by
 * logging in twice through `Screens.logIn`, then picks and deletes entries in the popup's list.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import static com.xc.hdscreen.novicamkit.ui.activity.Screens.logIn;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.type;
import static com.xc.hdscreen.novicamkit.ui.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.utils.StringCache;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudServer;
import cloudstub.CloudState;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final StringCache cache = StringCache.getInstance();

    @BeforeClass
    public static void cloud() {
        CloudServer.start();
    }

    @Before
    public void setUp() {
        Screens.reset();
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        CloudState.addAccount("ann@mail.example", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, "ann@mail.example");
        type(login, R.id.password, "secret2");
        login.findViewById(R.id.login).performClick();
        // The toast carries the stub's own message text, not a local string.
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login leaves the screen open and the "islogin" flag false.
        assertFalse(login.isFinishing());
        assertFalse(cache.getBooleanPreference("islogin"));
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, "ann@mail.example");
        // Only the user name is typed, so the password field is empty.
        login.findViewById(R.id.login).performClick();
        // Runs the main looper so the toast posted by the click is shown before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.paw_null), ShadowToast.getTextOfLatestToast());
        // No dialog appeared, and the "cookie" cache entry is still at its default "", so the
        // screen never reached the cloud.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", cache.queryCache("cookie", ""));
    }

    @Test
    public void theHistoryDropDownListsPicksAndDeletesEarlierNames() {
        CloudState.addAccount("bob@mail.example", "secret1");
        CloudState.addAccount("bea@mail.example", "secret2");
        logIn("bob@mail.example", "secret1");
        // Logged in second, so this name is entry 0 of the drop-down and the other name is entry
        // 1.
        logIn("bea@mail.example", "secret2");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = login.findViewById(R.id.username);
        name.requestFocus();
        // Both saved names start with "b", so typing "b" opens the popup with two entries.
        name.setText("b");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.down_username);
        assertEquals(2, list.getAdapter().getCount());

        // Entry 1 is the earlier login; deleting it removes the name from the stored history and
        // from the adapter.
        list.getAdapter().getView(1, null, list).findViewById(R.id.history_del).performClick();
        assertFalse(history().contains("bob@mail.example"));
        assertEquals(1, list.getAdapter().getCount());
        // Picking the remaining entry fills both the name and its saved password, and closes the
        // popup.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("bea@mail.example", name.getText().toString());
        assertEquals("secret2", ((EditText) login.findViewById(R.id.password)).getText().toString());
        assertFalse(popup.isShowing());
    }

    /**
     * The history as stored in the "p2pUser" preferences under "history", read directly instead of
     * through the screen.
     */
    private static String history() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("p2pUser", Context.MODE_PRIVATE)
                .getString("history", "");
    }
}
