/*
 * Holds one category record and builds it from JSON text or from a JSONObject, reading the
 * cate_id, cate_name and order_num keys into string fields.
 */
package com.xc.hdscreen.novicamkit.bean;

import android.text.TextUtils;

import com.xc.hdscreen.novicamkit.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CateItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String cateId;

    public String cateName;

    /**
     * Kept as the string read from JSON; no numeric conversion happens here.
     */
    public String order_num;


    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    /**
     * Returns null for null or empty text and for text that is not a valid JSON object; the parse
     * error is only printed.
     */
    public static CateItem parse(String str) {
        CateItem result = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject json = new JSONObject(str);
                if (json != null) {
                    result = parse(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * A null argument returns null. A missing key becomes an empty string through optString, so
     * any non-null JSON object yields an item.
     */
    public static CateItem parse(JSONObject json) {
        CateItem result = null;
        if (json == null) {

        } else {
            LogUtil.debugLog("CateItem##" +
                    "parse josn = " + json.toString());
            result = new CateItem();
            result.setCateId(json.optString("cate_id"));
            result.setCateName(json.optString("cate_name"));
            result.setOrder_num(json.optString("order_num"));
            LogUtil.debugLog("CateItem##" +
                    "parse result = " + result.toString());
        }
        return result;
    }


    @Override
    public String toString() {
        return "CateItem{" +
                "cateId='" + cateId + '\'' +
                ", cateName='" + cateName + '\'' +
                ", order_num='" + order_num + '\'' +
                '}';
    }
}
