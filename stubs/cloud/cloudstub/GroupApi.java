// Part of the cloud server stand-in (stubs/cloud): stands in for the cloud's service of an
// account's devices, http://www.camcloud.example/as/group/ and /as/device/ (GroupManager,
// DeviceControllerManager): the devices by group, renaming a device or a channel, moving a device
// to another group, binding a device by its serial and device account, the users it is shared
// with, and unbinding. All need a signed-in session; a device's owner may change it, the users it
// is shared with may see it (in their default group) and leave it.
package cloudstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class GroupApi {

    private GroupApi() {
    }

    static void register(Map<String, CloudServer.Route> routes) {
        routes.put("/as/group/getGroupDevice", GroupApi::getGroupDevice);
        routes.put("/as/group/setDeviceName", q -> change(q, "device_name"));
        routes.put("/as/group/setChannelName", q -> change(q, "channel_name"));
        routes.put("/as/group/moveDevice", q -> change(q, "cate_id"));
        routes.put("/as/device/bindDevice", GroupApi::bindDevice);
        routes.put("/as/device/getBindDeviceUserList", GroupApi::getBindDeviceUserList);
        routes.put("/as/device/breakDevice", GroupApi::breakDevice);
        routes.put("/as/device/cancelBindDeviceByUser", q -> change(q, "user_ids"));
    }

    /** Every group of the account (the default "1" first) with its devices; cate_id, page and type are not read. */
    private static Reply getGroupDevice(Request q) {
        CloudState.Account a = q.user();
        if (a == null) {
            return Reply.notSignedIn();
        }
        List<Object> list = new ArrayList<>();
        list.add(group(a, "1", "Default", 0));
        for (CloudState.Group g : CloudState.groups.values()) {
            if (g.owner == a) {
                list.add(group(a, g.id, g.name, list.size()));
            }
        }
        return Reply.ok(list);
    }

    private static Map<String, Object> group(CloudState.Account a, String id, String name, int order) {
        List<Object> devices = new ArrayList<>();
        for (CloudState.Device d : CloudState.devices.values()) {
            boolean mine = d.owner == a && d.cateId.equals(id);
            if (mine || (id.equals("1") && d.sharedWith.contains(a))) {
                List<Object> channels = new ArrayList<>();
                for (int c = 0; c < d.channelSum; c++) {
                    channels.add(Json.obj("channel", c, "channel_name", d.channelNames.getOrDefault(c, "CH" + (c + 1))));
                }
                devices.add(Json.obj("device_id", d.id, "device_name", d.name, "model", d.model, "model_str", d.type,
                        "detail_type", d.detailType, "online", d.online ? "1" : "0", "use_s3", d.useS3 ? "1" : "0",
                        "local_user", d.localUser, "local_pwd", d.localPwd, "channel_sum", d.channelSum,
                        "channels", channels));
            }
        }
        return Json.obj("cate_id", id, "cate_name", name, "order_num", String.valueOf(order), "devices", devices);
    }

    /** A change the device's owner makes: its name, a channel's name, its group or who it is shared with. */
    private static Reply change(Request q, String param) {
        CloudState.Account a = q.user();
        if (a == null) {
            return Reply.notSignedIn();
        }
        String missing = q.missing("device_id", param);
        if (missing != null) {
            return Reply.missing(missing);
        }
        CloudState.Device d = CloudState.devices.get(q.param("device_id"));
        if (d == null || d.owner != a) {
            return Reply.refuse("not your device");
        }
        String value = q.param(param);
        switch (param) {
            case "device_name":
                d.name = value;
                return Reply.ok("device renamed", null);
            case "channel_name":
                if (q.missing("channel") != null) {
                    return Reply.missing("channel");
                }
                int channel = Integer.parseInt(q.param("channel"));
                if (channel < 0 || channel >= d.channelSum) {
                    return Reply.refuse("no such channel");
                }
                d.channelNames.put(channel, value);
                return Reply.ok("channel renamed", null);
            case "cate_id":
                CloudState.Group g = CloudState.groups.get(value);
                if (!value.equals("1") && (g == null || g.owner != a)) {
                    return Reply.refuse("no such group");
                }
                d.cateId = value;
                return Reply.ok("device moved", null);
            default:
                List<String> ids = Arrays.asList(value.split("#"));
                d.sharedWith.removeIf(u -> ids.contains(u.userId));
                return Reply.ok("sharing cancelled", null);
        }
    }

    private static Reply bindDevice(Request q) {
        CloudState.Account a = q.user();
        if (a == null) {
            return Reply.notSignedIn();
        }
        String missing = q.missing("device_id", "local_user", "local_pwd", "device_name");
        if (missing != null) {
            return Reply.missing(missing);
        }
        CloudState.Device d = CloudState.devices.get(q.param("device_id"));
        if (d == null) {
            return Reply.refuse("no such device");
        }
        if (d.owner != null) {
            return Reply.refuse("the device is already bound to an account");
        }
        if (!d.localUser.equals(q.param("local_user")) || !d.localPwd.equals(q.param("local_pwd"))) {
            return Reply.refuse("wrong device user name or password");
        }
        d.owner = a;
        d.name = q.param("device_name");
        d.cateId = "1";
        return Reply.ok("device bound", null);
    }

    private static Reply getBindDeviceUserList(Request q) {
        CloudState.Account a = q.user();
        if (a == null) {
            return Reply.notSignedIn();
        }
        CloudState.Device d = CloudState.devices.get(q.param("device_id"));
        if (d == null || (d.owner != a && !d.sharedWith.contains(a))) {
            return Reply.refuse("not your device");
        }
        List<Object> users = new ArrayList<>();
        for (CloudState.Account u : d.sharedWith) {
            users.add(Json.obj("user_id", u.userId, "nickname", u.nickname, "user_img", u.avatar));
        }
        return Reply.ok(users);
    }

    /** The owner unbinds the device (its sharing ends too); a user it is shared with leaves it. */
    private static Reply breakDevice(Request q) {
        CloudState.Account a = q.user();
        if (a == null) {
            return Reply.notSignedIn();
        }
        CloudState.Device d = CloudState.devices.get(q.param("device_id"));
        if (d != null && d.owner == a) {
            d.owner = null;
            d.sharedWith.clear();
            d.cateId = "1";
        } else if (d == null || !d.sharedWith.remove(a)) {
            return Reply.refuse("not your device");
        }
        return Reply.ok("device deleted", null);
    }
}
