/*
 * Maps ImageInfo and RtspDeviceInfo objects to rows of the image and rtsp_device tables and back.
 * Each instance holds the writable database from the DBUtils singleton, so DBUtils.init must have
 * run before a DAO is built. Reads build a fresh list from a cursor and close it. Writes go
 * straight to SQLite and return nothing.
 */
package com.xc.hdscreen.novicamkit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xc.hdscreen.novicamkit.bean.ImageInfo;
import com.xc.hdscreen.novicamkit.bean.RtspDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 截图/录像缩略图和直连设备的读写
 */
public class DAO {

    private final SQLiteDatabase db;

    public DAO(Context context) {
        db = DBUtils.getInstance().getDatabase();
    }

    public void addImage(ImageInfo info) {
        ContentValues v = new ContentValues();
        v.put("time", info.getTime());
        v.put("tag", info.getTag());
        v.put("dname", info.getdName());
        v.put("user", info.getUser());
        v.put("device_id", info.getDeviceId());
        // time is the table's primary key, so adding an image whose time already exists replaces
        // that row instead of failing; two entries with the same time leave only the second.
        db.insertWithOnConflict("image", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<ImageInfo> selectAllImage() {
        return selectImages(null, null);
    }

    public List<ImageInfo> selectVideoImage(String user, String deviceId) {
        return selectImages("user = ? AND device_id = ?", new String[]{user, deviceId});
    }

    /**
     * A null where with null args returns every row. Columns are read by index in projection
     * order, so changing the projection means changing the getString indices too.
     */
    private List<ImageInfo> selectImages(String where, String[] args) {
        List<ImageInfo> list = new ArrayList<>();
        Cursor c = db.query("image", new String[]{"time", "tag", "dname", "user", "device_id"},
                where, args, null, null, null);
        while (c.moveToNext()) {
            ImageInfo info = new ImageInfo();
            info.setTime(c.getString(0));
            info.setTag(c.getString(1));
            info.setdName(c.getString(2));
            info.setUser(c.getString(3));
            info.setDeviceId(c.getString(4));
            list.add(info);
        }
        c.close();
        return list;
    }

    /**
     * @param baseName 图片文件名(不含.jpeg)
     */
    public void deleteImage(String baseName) {
        // Rows are keyed by time, so the base name passed here must equal the time value that
        // addImage stored; a name with no matching row deletes nothing.
        db.delete("image", "time = ?", new String[]{baseName});
    }

    public void addDevice(RtspDeviceInfo info) {
        // This is a plain insert, not a replace: a uuid that already exists breaks the primary
        // key, the row is not added and the -1 that insert returns is not checked.
        db.insert("rtsp_device", null, deviceValues(info));
    }

    public void updateDevice(RtspDeviceInfo info) {
        // Matches by uuid and rewrites every column, uuid included, with the same value; if no row
        // has that uuid, nothing changes.
        db.update("rtsp_device", deviceValues(info), "uuid = ?", new String[]{info.getUuid()});
    }

    public void deleteDevice(String uuid) {
        db.delete("rtsp_device", "uuid = ?", new String[]{uuid});
    }

    public List<RtspDeviceInfo> selectAllDevice() {
        List<RtspDeviceInfo> list = new ArrayList<>();
        Cursor c = db.query("rtsp_device", new String[]{"uuid", "device_type", "device_ip", "device_name",
                "user_name", "user_pwd", "device_channels", "device_port"}, null, null, null, null, null);
        while (c.moveToNext()) {
            RtspDeviceInfo info = new RtspDeviceInfo();
            info.setUuid(c.getString(0));
            info.setDeviceType(c.getString(1));
            info.setDeviceIp(c.getString(2));
            info.setDeviceName(c.getString(3));
            info.setUserName(c.getString(4));
            info.setUserPwd(c.getString(5));
            // Channel count and port are stored as INTEGER columns, so they are read with getInt
            // rather than getString.
            info.setDeviceChannels(c.getInt(6));
            info.setDevicePort(c.getInt(7));
            list.add(info);
        }
        c.close();
        return list;
    }

    /**
     * Shared by addDevice and updateDevice so both write the same column set under the same names.
     */
    private static ContentValues deviceValues(RtspDeviceInfo info) {
        ContentValues v = new ContentValues();
        v.put("uuid", info.getUuid());
        v.put("device_type", info.getDeviceType());
        v.put("device_ip", info.getDeviceIp());
        v.put("device_name", info.getDeviceName());
        v.put("user_name", info.getUserName());
        v.put("user_pwd", info.getUserPwd());
        v.put("device_channels", info.getDeviceChannels());
        v.put("device_port", info.getDevicePort());
        return v;
    }
}
