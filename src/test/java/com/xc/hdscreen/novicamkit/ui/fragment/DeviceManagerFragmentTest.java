/*
 * Signs an account into the stub cloud with an online camera in the default group and an offline
 * recorder in a group named Home, then opens the device manager. It checks that rows come as a
 * group header followed by its devices, and that each device row shows the right type and online
 * icons. It then checks that the title's menu button starts moving the main screen's drawer. Last,
 * it checks that tapping a device opens DeviceDetailsActivity with that device carried as a
 * serializable Node extra under "node".
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import static com.xc.hdscreen.novicamkit.DevCloud.bound;
import static com.xc.hdscreen.novicamkit.DevCloud.clickRow;
import static com.xc.hdscreen.novicamkit.DevCloud.deviceManager;
import static com.xc.hdscreen.novicamkit.DevCloud.rows;
import static com.xc.hdscreen.novicamkit.DevCloud.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.xc.hdscreen.novicamkit.AppRunner;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.annotation.Node;
import com.xc.hdscreen.novicamkit.ui.activity.DeviceDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cloudstub.CloudState;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerFragmentTest {

    @Test
    public void listsTheAccountsDevicesByGroupAndOpensTheTappedOne() {
        CloudState.Account ann = signIn("ann");
        // Row 1 is expected to show the fish_detail icon for this detailType.
        bound(ann, "IPC0000000001", "IPC", true).detailType = "IPC_5";
        CloudState.Device nvr = bound(ann, "NVR0000000002", "NVR", false);
        // Giving the recorder the cateId of a new group puts it under a "Home" header after the
        // default group.
        nvr.cateId = CloudState.addGroup(ann, "Home").id;
        AppRunner app = new AppRunner();
        Activity main = deviceManager(app);
        ListView list = (ListView) main.findViewById(R.id.device_list);

        // The rows are joined with '|': headers sit at positions 0 and 2 and devices at 1 and 3,
        // which is why picture() reads rows 1 and 3.
        assertEquals("Default|cam IPC0000000001|Home|cam NVR0000000002", rows(list));
        assertEquals(R.drawable.fish_detail, picture(list, 1, R.id.dev_img));
        assertEquals(R.drawable.net_add_dev_state_on_3x, picture(list, 1, R.id.dev_online));
        assertEquals(R.drawable.nvr_detail, picture(list, 3, R.id.dev_img));
        assertEquals(R.drawable.net_add_dev_state_off_3x, picture(list, 3, R.id.dev_online));

        // the title's menu button starts opening the main screen's drawer
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerlayout);
        List<Integer> states = new ArrayList<>();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                states.add(state);
            }
        });
        main.findViewById(R.id.device_manager_title).findViewById(R.id.title_left).performClick();
        // Only SETTLING is recorded because the test never advances the drawer's animation, so
        // this checks that the click starts the opening, not that it finishes.
        assertEquals("[" + DrawerLayout.STATE_SETTLING + "]", states.toString());

        clickRow(list, "cam NVR0000000002");
        Activity details = app.follow();
        assertEquals(DeviceDetailsActivity.class, details.getClass());
        assertEquals("NVR0000000002", ((Node) details.getIntent().getSerializableExtra("node")).getDeviceInfo().getEqupId());
    }

    /**
     * Builds a fresh row view from the adapter with no recycled view, then reads the resource id
     * the shadow remembers for that ImageView's drawable. This compares which resource was set,
     * not pixels.
     */
    private static int picture(ListView list, int row, int id) {
        ImageView img = (ImageView) list.getAdapter().getView(row, null, list).findViewById(id);
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }
}
