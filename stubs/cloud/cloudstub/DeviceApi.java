// Part of the cloud server stand-in (stubs/cloud): stands in for the cloud's device service,
// https://www.device-service.example/as/device/ (PrewVideoFragment, PlaybackFragment): checks a
// device account pair against the local account the device was bound with.
package cloudstub;

import java.util.Map;

final class DeviceApi {

    private DeviceApi() {
    }

    static void register(Map<String, CloudServer.Route> routes) {
        routes.put("/as/device/checkDeviceLocalUserPwd", DeviceApi::checkDeviceLocalUserPwd);
    }

    private static Reply checkDeviceLocalUserPwd(Request q) {
        String missing = q.missing("device_id", "local_user", "local_pwd");
        if (missing != null) {
            return Reply.missing(missing);
        }
        CloudState.Device d = CloudState.devices.get(q.param("device_id"));
        if (d == null) {
            return Reply.refuse("no such device");
        }
        if (!d.localUser.equals(q.param("local_user")) || !d.localPwd.equals(q.param("local_pwd"))) {
            return Reply.refuse("wrong device user name or password");
        }
        return Reply.ok("device account checked", null);
    }
}
