/*
 * Owns the app's SQLite helper as a lazily created singleton. init must run before getDatabase,
 * because the helper is built only there. The tables are created on the first open of a new
 * database file at version 1. DAO relies on their primary keys: time for images and uuid for
 * devices.
 */
package com.xc.hdscreen.novicamkit.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xc.hdscreen.novicamkit.manage.IManager;

/**
 * 本地数据库：截图/录像缩略图表(image)和直连设备表(rtsp_device)
 */
public class DBUtils implements IManager {

    private static DBUtils instance;
    private SQLiteOpenHelper helper;

    /**
     * Creation and return happen under the class lock, so concurrent first calls still produce one
     * shared instance.
     */
    public static DBUtils getInstance() {
        synchronized (DBUtils.class) {
            if (instance == null) {
                instance = new DBUtils();
            }
            return instance;
        }
    }

    @Override
    public void init(Context ctx) {
        helper = new SQLiteOpenHelper(ctx, "novicamkit.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE image (time TEXT PRIMARY KEY, tag TEXT, dname TEXT, user TEXT,"
                        + " device_id TEXT)");
                db.execSQL("CREATE TABLE rtsp_device (uuid TEXT PRIMARY KEY, device_type TEXT, device_ip TEXT,"
                        + " device_name TEXT, user_name TEXT, user_pwd TEXT, device_channels INTEGER,"
                        + " device_port INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabase getDatabase() {
        // Opens or creates the database on first use; for a new file this is when onCreate builds
        // both tables.
        return helper.getWritableDatabase();
    }
}
