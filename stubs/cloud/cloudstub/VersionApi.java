// Part of the cloud server stand-in (stubs/cloud): stands in for the cloud's app version service,
// /as/version/NOVIcamKIT on www.camcloud.example (TestDeviceControllerManager) and update.example
// (CheckVersionActivity). It answers the record CloudState.setVersion published; the APK is
// served at its download link.
package cloudstub;

import java.util.Map;

final class VersionApi {

    private VersionApi() {
    }

    static void register(Map<String, CloudServer.Route> routes) {
        routes.put("/as/version/NOVIcamKIT", q -> {
            CloudState.VersionRecord v = CloudState.version;
            if (v == null) {
                return Reply.refuse("no version published");
            }
            return Reply.ok(Json.obj("version_name", v.name, "update_log", v.log,
                    "download_link", v.downloadLink, "update_strategy", v.strategy));
        });
    }
}
