/* Stand-in for ShareSDK's ShareSDK (WeChat sign-in service): one Platform per name. */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            p = new Platform(name);
            platforms.put(name, p);
        }
        return p;
    }
}
