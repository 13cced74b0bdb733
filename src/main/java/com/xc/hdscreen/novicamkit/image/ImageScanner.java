/*
 * Loads image records from the local DAO on a background thread and passes the list to a callback
 * on the main thread. The constructor fixes the query. A tag of "all" selects every image, and any
 * other tag selects the images that match the cached user name and the given device id. Each
 * scanImages call starts its own thread and Handler, so several scans can run at once and each one
 * reports once.
 */
package com.xc.hdscreen.novicamkit.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xc.hdscreen.novicamkit.bean.ImageInfo;
import com.xc.hdscreen.novicamkit.db.DAO;
import com.xc.hdscreen.novicamkit.utils.StringCache;

import java.util.List;

/**
 * 扫描设备图像
 */
public class ImageScanner {

    private String tag;
    /**
     * Read once from StringCache when the scanner is built, so a later change of user is not seen
     * by this instance.
     */
    private String currentUser ;
    private String deviceId ;
    private DAO dao;
    private List<ImageInfo> infos =null;

    public ImageScanner(Context context, String tag, String deviceId) {

        this.tag = tag;
        this.deviceId = deviceId;
        dao = new DAO(context);
        currentUser = StringCache.getInstance().queryCache("user_name","");

    }

    public void scanImages(final ScanCompleteCallBack callback) {

        final Handler mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callback.scanComplete((List<ImageInfo>) msg.obj);

            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // tag must be non-null, and the match is exact and case-sensitive.
                if (tag.equals("all")) {
                    infos = dao.selectAllImage();
                } else {
                    infos = dao.selectVideoImage(currentUser,deviceId);
                }

                Message msg = mHandler.obtainMessage();
                msg.obj = infos;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    public interface ScanCompleteCallBack {
        void scanComplete(List<ImageInfo> imageInfos);

    }
}
