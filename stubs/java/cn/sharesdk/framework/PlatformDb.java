/* Stand-in for ShareSDK's PlatformDb (WeChat sign-in service): what an authorisation left. */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Values are kept only in this in-memory map.
 */
public class PlatformDb {

    private final String platformName;
    private final Map<String, String> values = new HashMap<>();

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public String getToken() {
        return values.get("token");
    }

    public String get(String key) {
        return values.get(key);
    }

    void put(String key, String value) {
        values.put(key, value);
    }

    void clear() {
        values.clear();
    }

    public String getPlatformNname() {
        return platformName;
    }
}
