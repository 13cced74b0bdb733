/*
 * Calls GroupManager.getGroupDevice against CloudState data and reads the answer from the
 * broadcast it sends with ACTION. The first test binds devices across two accounts, with sharing
 * and a group, then checks which devices come back, in what order and with which fields. The
 * second test empties the saved cookie and expects the cloud's refusal.
 */
package com.xc.hdscreen.novicamkit.manage;

import static com.xc.hdscreen.novicamkit.DevCloud.bound;
import static com.xc.hdscreen.novicamkit.DevCloud.record;
import static com.xc.hdscreen.novicamkit.DevCloud.signIn;
import static com.xc.hdscreen.novicamkit.DevCloud.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.xc.hdscreen.novicamkit.bean.CateItem;
import com.xc.hdscreen.novicamkit.bean.EqupInfo;
import com.xc.hdscreen.novicamkit.utils.StringCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cloudstub.CloudState;

@RunWith(RobolectricTestRunner.class)
public class GroupManagerTest {

    private static final String ACTION = "com.longse.freeip.getgroupdevice";

    @Test
    public void listsEveryDeviceOfTheAccountWithItsGroupAndChannels() {
        CloudState.Account ann = signIn("ann");
        CloudState.Account bob = CloudState.addAccount("bob", "secret2");
        // Four devices: an online IPC using S3 and an offline 4-channel NVR in the Home group,
        // both owned by the signed-in account; a second-account device shared with it; and one
        // unshared second-account device, which must not appear.
        bound(ann, "IPC0000000001", "IPC", true).useS3 = true;
        CloudState.Device nvr = bound(ann, "NVR0000000002", "NVR", false);
        nvr.channelSum = 4;
        nvr.channelNames.put(2, "Garden");
        nvr.cateId = CloudState.addGroup(ann, "Home").id;
        bound(bob, "IPC0000000003", "IPC", true).sharedWith.add(ann);
        bound(bob, "IPC0000000004", "IPC", true);

        // Recording starts before the call so the broadcast cannot be missed.
        List<Intent> got = record(ACTION);
        GroupManager.getInstance().getGroupDevice(0, 0, 1);
        until(() -> got.size() == 1);

        // -1 is only the default for a missing result-code extra; a success carries 200.
        assertEquals(200, got.get(0).getIntExtra("com.longse.freeipresultKey", -1));
        Bundle b = got.get(0).getBundleExtra("responseDatakey");
        List<EqupInfo> devices = (List<EqupInfo>) b.getSerializable("responseDatakey");
        List<CateItem> groups = (List<CateItem>) b.getSerializable("groups");
        // The list starts with group 1 "Default", which the test never adds, ahead of the added
        // "Home" with id 2.
        assertEquals("1 Default, 2 Home", groups.get(0).getCateId() + " " + groups.get(0).getCateName()
                + ", " + groups.get(1).getCateId() + " " + groups.get(1).getCateName());
        StringBuilder s = new StringBuilder();
        for (EqupInfo e : devices) {
            s.append(e.getEqupId()).append(' ').append(e.getCateId()).append(' ').append(e.getEquoModle())
                    .append(' ').append(e.getEquoModleStr()).append(' ').append(e.getIfOnLine())
                    .append(e.getUseS3()).append(' ').append(e.getChannelSum()).append(' ')
                    .append(e.getInfoEntitys().size()).append(' ').append(e.getLocalUser()).append('/')
                    .append(e.getLocalPwd()).append(';');
        }
        // Each entry holds id, group id, model, type, then online and useS3 written together,
        // channel count, channel entries and local user/password. The shared device reads "10":
        // online but without S3. It falls in group 1, and the NVR, though bound second, comes
        // last.
        assertEquals("IPC0000000001 1 1001 IPC 11 1 1 admin/pwIPC0000000001;"
                + "IPC0000000003 1 1001 IPC 10 1 1 admin/pwIPC0000000003;"
                + "NVR0000000002 2 2001 NVR 00 4 4 admin/pwNVR0000000002;", s.toString());
        // The name stored under channel key 2 is read back at index 2 of the NVR's four channel
        // entries.
        assertEquals("Garden", devices.get(2).getInfoEntitys().get(2).getChannel_name());
        assertEquals("Home", devices.get(2).getCateName());
    }

    @Test
    public void refusesWithTheCloudsMessageWithoutASession() {
        signIn("ann");
        // Clearing the saved cookie after signing in leaves the request without a session; the
        // cloud then answers 401 with its message as the bundle's string.
        StringCache.getInstance().addCache("cookie", "");
        List<Intent> got = record(ACTION);
        GroupManager.getInstance().getGroupDevice(0, 0, 1);
        until(() -> got.size() == 1);
        assertEquals(401, got.get(0).getIntExtra("com.longse.freeipresultKey", -1));
        assertEquals("not signed in", got.get(0).getBundleExtra("responseDatakey").getString("responseDatakey"));
    }
}
