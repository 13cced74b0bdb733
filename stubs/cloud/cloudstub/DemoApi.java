// Part of the cloud server stand-in (stubs/cloud): stands in for the cloud's demo cameras,
// http://www.camcloud.example/as/testDevice/ (TestDeviceControllerManager): the devices marked
// demo, and their recordings, which are stored files at /testDevice/<name>/<time>_<type>.
package cloudstub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class DemoApi {

    private DemoApi() {
    }

    static void register(Map<String, CloudServer.Route> routes) {
        String at = "/as/testDevice/";
        routes.put(at + "getDeviceList", q -> {
            List<Object> list = new ArrayList<>();
            for (CloudState.Device d : CloudState.devices.values()) {
                if (d.demo) {
                    list.add(Json.obj("device_id", d.id, "device_name", d.name, "device_model", d.model,
                            "online", d.online ? "1" : "0"));
                }
            }
            return Reply.ok(list);
        });
        routes.put(at + "getDeviceVideo", DemoApi::getDeviceVideo);
        routes.put(at + "ScanDeviceByName", q -> demo(q.param("device_name")) == null
                ? Reply.refuse("no such demo device") : Reply.ok(null));
    }

    private static Reply getDeviceVideo(Request q) {
        String missing = q.missing("device_name", "time", "type");
        if (missing != null) {
            return Reply.missing(missing);
        }
        if (demo(q.param("device_name")) == null) {
            return Reply.refuse("no such demo device");
        }
        String path = "/testDevice/" + q.param("device_name") + "/" + q.param("time") + "_" + q.param("type");
        if (!CloudState.files.containsKey(path)) {
            return Reply.refuse("no recording at that time");
        }
        return Reply.ok(Json.obj("url", "http://www.camcloud.example" + path));
    }

    private static CloudState.Device demo(String name) {
        for (CloudState.Device d : CloudState.devices.values()) {
            if (d.demo && d.name.equals(name)) {
                return d;
            }
        }
        return null;
    }
}
