/*
 * Sets up process-wide state at startup and acts as a shared holder for the rest of the program.
 * onCreate publishes the instance through a static field and builds the OkHttp client that
 * OkHttpUtils uses. It then registers with the native player, configures the image loader and
 * initializes a series of singleton managers. Last, it caches an offset in seconds taken from the
 * device time zone plus a stored user choice. The class also keeps a key-value map for handing
 * temporary objects between screens and a list of soft references to live activities, so exit can
 * finish them all.
 */
package com.xc.hdscreen.novicamkit.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.xc.hdscreen.novicamkit.db.DBUtils;
import com.xc.hdscreen.novicamkit.manage.AccountManager;
import com.xc.hdscreen.novicamkit.manage.AppCacheManager;
import com.xc.hdscreen.novicamkit.manage.ChatManager;
import com.xc.hdscreen.novicamkit.manage.DeviceCateManager;
import com.xc.hdscreen.novicamkit.manage.DeviceControllerManager;
import com.xc.hdscreen.novicamkit.manage.DeviceNativeManager;
import com.xc.hdscreen.novicamkit.manage.GroupManager;
import com.xc.hdscreen.novicamkit.manage.LocaleFileManager;
import com.xc.hdscreen.novicamkit.manage.SendSuggManager;
import com.xc.hdscreen.novicamkit.manage.TestDeviceControllerManager;
import com.xc.hdscreen.novicamkit.manage.UserControllerManager;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.p2pVideo.NativeMediaPlayer;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so static access before the Application is created returns null.
     */
    public static MyApplication application;

    /**
     * Soft references let an activity be garbage collected when this list is all that holds it;
     * entries cleared that way are pruned lazily in addActivity.
     */
    private List<SoftReference<Activity>> activitys = new ArrayList<>();

    public static boolean registerJni = false;

    /**
     * Scratch storage written by saveData and read by getData; nothing here removes entries, so a
     * value stays until the same key is overwritten.
     */
    private Map<String, Object> datas = new HashMap<String, Object>();

    /**
     * Value returned by getLocalZoom; the starting 8000 is replaced by the result of getZoom at
     * the end of onCreate.
     */
    private int timeZoom = 8000;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate runs, so that classes packed in
        // secondary dex files can be loaded on older Android versions.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getContext already works for every initializer called below.
        application = this;
        LogUtil.debugLog("myapplication start");
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .build();
        OkHttpUtils.initClient(okHttpClient);
        NativeMediaPlayer.JniInitClassToJni();
        initImageLoaderCfg();
        // StringCache must be ready before getZoom runs, because getZoom reads the stored choice
        // from it.
        StringCache.getInstance().init(this);
        setManager();
        timeZoom = getZoom();
    }


    public static Context getContext() {
        return application;
    }

    public int getLocalZoom() {
        return timeZoom;
    }

    /**
     * Adds the zone's raw offset to a stored adjustment. ZONE_OFFSET is in milliseconds and is
     * divided by 1000. The itemchoose value (default "0") has any leading plus stripped, is parsed
     * as an integer, multiplied by 60 and added. Example: UTC+8 gives 28800000 ms, so 28800; a
     * stored "+2" adds 120, giving 28920. A stored value that is not an integer throws
     * NumberFormatException.
     */
    private int getZoom() {
        GregorianCalendar gc = new GregorianCalendar();
        System.out.print("时区：" + gc.getTimeZone().getID()
                + "  " + "偏移量::" + gc.get(Calendar.ZONE_OFFSET));
        int offsetZone = gc.get(Calendar.ZONE_OFFSET);
        String offset = StringCache.getInstance().queryCache("itemchoose", "0");
        LogUtil.debugLog("offset ===" + offset);
        int result = 0;
        int zone = gc.get(Calendar.ZONE_OFFSET) / 1000;
        if (offset.startsWith("+")) {
            String s = offset.substring(1, offset.length());
            result = (gc.get(Calendar.ZONE_OFFSET) / 1000) + (Integer.parseInt(s) * 60);
        } else {
            result = gc.get(Calendar.ZONE_OFFSET) / 1000 + (Integer.parseInt(offset) * 60);
        }
        LogUtil.debugLog("offset ===result=" + result);
        return result;
    }

    /**
     * The result comes only from getDSTSavings of the default zone, in milliseconds; the branches
     * below log values and fill chooseValue but do not change what is returned. Parsing a
     * non-integer stored choice throws NumberFormatException.
     */
    public int getDST() {


        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = cal.getTimeZone();
        LogUtil.debugLog("timeZone==" + timeZone);
        if (StringCache.getInstance().queryCache("itemchoose", "0").equals("0")) {
            int result = getZoom();

        } else {
            if (timeZone.useDaylightTime()) {
                int curent = cal.get(Calendar.MINUTE);
                chooseValue = StringCache.getInstance().queryCache("itemchoose", "");
                int cur = (cal.get(Calendar.MINUTE) + Integer.parseInt(chooseValue) * 60);
                LogUtil.debugLog("cur===" + cur);


            }
        }

        return timeZone.getDSTSavings();

    }

    /**
     * Written only by getDST, with the stored itemchoose string.
     */
    private String chooseValue;

    //设置临时的数据
    public void saveData(String key, Object obj) {
        datas.put(key, obj);
    }

    public Object getData(String key) {
        return datas.get(key);
    }

    /**
     * Configures the global ImageLoader singleton, which has to happen once before any ImageLoader
     * display call. Loads run on 10 threads below normal priority with the newest request served
     * first, the memory cache is capped at 1, and disc cache file names are MD5 hashes of the URI.
     */
    private void initImageLoaderCfg() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(10)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(1))
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging()
                .imageDownloader(new ImageDownloader() {
                    // Picks a source by scheme. An empty scheme treats the whole string as a file
                    // path, any scheme containing "http" goes through OkHttp, and a scheme
                    // containing "file" opens the URI's path. Any other scheme, or a file that
                    // does not exist, yields null.
                    @Override
                    public InputStream getStream(String imageUri, Object extra) throws IOException {
                        InputStream strem = null;
                        Uri uri = Uri.parse(imageUri);
                        String scheme = uri.getScheme();
                        LogUtil.debugLog("application ##" +
                                "init imageloader getStream scheme = " +
                                (TextUtils.isEmpty(scheme) ? "null" : scheme)

                                + "##imageuri = " + imageUri + "##uri = " + uri.toString());
                        if (TextUtils.isEmpty(scheme)) {
                            if (!TextUtils.isEmpty(imageUri)) {
                                File file = new File(imageUri);
                                if (file != null && file.exists()) {
                                    strem = new FileInputStream(file);
                                }
                            }
                        } else if (scheme.indexOf("https") >= 0 || scheme.indexOf("http") >= 0) {
                            // try POST first, fall back to GET
                            Response response = OkHttpUtils.post().url(imageUri).build().execute();
                            // The failed POST response is closed before the GET so its connection
                            // is released; the GET body is then used whatever its status.
                            if (!response.isSuccessful()) {
                                response.close();
                                response = OkHttpUtils.get().url(imageUri).build().execute();
                            }
                            // The image loader takes over this stream, and closing it also
                            // releases the HTTP response.
                            strem = response.body().byteStream();
                        } else {
                            if (scheme.contains("file")) {
                                File file = new File(uri.getPath());
                                if (file != null && file.exists()) {
                                    strem = new FileInputStream(file);
                                }
                            }
                        }
                        return strem;
                    }
                })
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Passes the application context to each singleton manager; StringCache gets init a second
     * time here after its earlier call in onCreate.
     */
    private void setManager() {
        AppCacheManager.getInstance().init(this);
        LocaleFileManager.getInstance().init(this);
        AccountManager.getInstance().init(this);
        DeviceCateManager.getInstance().init(this);
        DeviceControllerManager.getInstance().init(this);
        GroupManager.getInstance().init(this);
        DBUtils.getInstance().init(this);
        TestDeviceControllerManager.getInstance().init(this);
        UserControllerManager.getInstance().init(this);
        StringCache.getInstance().init(this);
        SendSuggManager.getinstance().init(this);
        ChatManager.getInstace().init(this);
        DeviceNativeManager.getInstance().init(this);
    }

    /**
     * Adds an activity, or if it is already listed exchanges it with the last entry, pruning
     * cleared references on the way. After a removal, size shrinks and i steps back so the entry
     * that shifted into slot i is checked. Example: [cleared, A, B] with A added: the cleared
     * entry is removed giving [A, B], then A swaps with B, giving [B, A]. Because this is a swap,
     * [A, B, C] with A added becomes [C, B, A].
     */
    public void addActivity(Activity ac) {
        for (int i = 0, size = activitys.size(); i < size; i++) {
            SoftReference<Activity> activityReference = activitys.get(i);
            Activity act = activityReference.get();
            if (act == null) {
                activitys.remove(activityReference);
                size--;
                i--;
            } else if (act == ac) {
                //Move an activity that is added again to the end of the list
                if (i != size - 1) {
                    Collections.swap(activitys, i, size - 1);
                }
                return;
            }
        }
        activitys.add(new SoftReference<Activity>(ac));
    }

    /**
     * Removes only the first entry for this activity and stops at once, so the loop never uses the
     * stale size; cleared entries are left for addActivity to prune.
     */
    public void destoryActivity(Activity ac) {
        for (int i = 0, size = activitys.size(); i < size; i++) {
            SoftReference<Activity> activityReference = activitys.get(i);
            Activity act = activityReference.get();
            if (act != null && act == ac) {
                activitys.remove(activityReference);
                break;
            }
        }
    }

    /**
     * Calls finish on each activity still reachable and skips cleared references; the list is not
     * emptied here, and entries leave only through destoryActivity or pruning in addActivity.
     */
    public void exit() {
        for (SoftReference<Activity> s : activitys) {
            Activity ac = s.get();
            if (ac != null) {
                ac.finish();
            }
        }
    }
}
