/*
 * Builds an app version record from a JSON object and exposes it read-only; there are no setters,
 * so paseVersion is the only place the fields are filled.
 */
package com.xc.hdscreen.novicamkit.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 服务器上的app版本：版本名、更新说明、下载地址、更新策略("1"为强制更新)
 */
public class VersionBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private String versionName;
    private String updateLog;
    private String downloadLink;
    private String updateStrategy;

    /**
     * version_name is required, and a missing one throws JSONException to the caller. The other
     * keys fall back to the empty string through optString, while update_strategy falls back to
     * "0", so a reply without it is treated as not forced.
     */
    public static VersionBean paseVersion(JSONObject data) throws JSONException {
        VersionBean bean = new VersionBean();
        bean.versionName = data.getString("version_name");
        bean.updateLog = data.optString("update_log");
        bean.downloadLink = data.optString("download_link");
        bean.updateStrategy = data.optString("update_strategy", "0");
        return bean;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getUpdateStrategy() {
        return updateStrategy;
    }

    @Override
    public String toString() {
        // updateLog is left out of this text.
        return "VersionBean{versionName=" + versionName + ", updateStrategy=" + updateStrategy
                + ", downloadLink=" + downloadLink + "}";
    }
}
