// Part of the cloud server stand-in (stubs/cloud): stands in for the cloud's web page of service
// terms and statistics, http://www.camcloud.example/as/web/service.html (WebviewActivity, opened
// from the menu's statistics entry and the cloud-service screen's terms).
package cloudstub;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class WebApi {

    private WebApi() {
    }

    static void register(Map<String, CloudServer.Route> routes) {
        routes.put("/as/web/service.html", q -> Reply.bytes("text/html; charset=utf-8", ("<html><body>"
                + "<h1>Cloud service</h1><p>A subscribed camera's recordings are kept in the cloud.</p>"
                + "<p>Accounts: " + CloudState.accounts.size() + ", cameras: " + CloudState.devices.size()
                + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
    }
}
