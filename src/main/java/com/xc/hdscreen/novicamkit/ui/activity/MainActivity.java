/*
 * Serves as the app's main screen: a DrawerLayout holds the menu fragment on the left and a
 * content area where the base class swaps in the fragments registered in addFragment. On creation
 * it asks the controller for a version check at most once per calendar day, and when the saved
 * login flag is set it registers with the native media layer on a background thread. Version
 * results come back through action(). When isneedUpdata finds the server version newer,
 * showUpdateDialog downloads the package on a worker thread and posts progress to MyHandler on the
 * main looper. MyHandler checks the package's signature before starting the installer, and the
 * download's length and running total live in fields shared by both threads.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.AppContext;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.base.BaseFragment;
import com.xc.hdscreen.novicamkit.base.MyApplication;
import com.xc.hdscreen.novicamkit.bean.VersionBean;
import com.xc.hdscreen.novicamkit.manage.TestDeviceControllerManager;
import com.xc.hdscreen.novicamkit.ui.fragment.DemoFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.DeviceManagerFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.DirectFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.ImageFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.MainMenuFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.PanoramicVRFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.PlaybackFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.PrewVideoFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.SnLoginFragment;
import com.xc.hdscreen.novicamkit.ui.fragment.StatisticsFragment;
import com.xc.hdscreen.novicamkit.utils.FileUtil;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 程序入口界面
 */
public class MainActivity extends BaseActivity {
    public static final String ACTION = "com.longse.brodcast";
    public static final String OrginAction = "com.longse.orign";
    /**
     * Time in ms of the last back press that showed the exit hint; because it starts at 0, the
     * first press always shows the hint.
     */
    private long exist = 0;
    /**
     * Tags used as keys for showFragment; addFragment maps each one to its fragment class.
     */
    public static final String DEVICE_MANAGER_FRAGMENT_TAG = "mainac_device_manager_fg";
    public static final String DEMO_FRAGMENT_TAG = "mainac_demo_manager_fg";
    public static final String PLAYBACK_FRAGMENT_TAG = "mainac_playback_manager_fg";
    public static final String IMAGE_FRAGMENT_TAG = "mainac_image_manager_fg";
    public static final String VR_FRAGMENT_TAG = "mainac_vr_manager_fg";
    public static final String SNLOGIN_FRAGMENT_TAG = "mainac_snlofin_manager_fg";
    public static final String PREW_VIDEO_FRAGMENT_TAG = "mainac_prewvideo_fg";
    public static final String DIRECT_FRAGMENT_TAG = "mainac_direct_manager_fg";
    public static final String DATA_FRAGMENT_TAG = "mainac_data_manager_fg";

    private static final String MAIN_MENU_FRAGMENT_TAG = "fragment_mainmenufg"; // 左侧菜单

    private DrawerLayout drawerLayout;
    /**
     * Set by the registration thread in RegisterToJni: true when JniAppInit returned 0 or more,
     * false when it returned a negative value.
     */
    public boolean isRegister = false;
    /**
     * When true at the moment the registration thread runs, that thread first tears down the
     * earlier native session with JniAppExit, clears this flag and waits 200 ms.
     */
    public boolean isTempRegister = false;
    /**
     * Handler message code for a failed download, kept apart from the progress codes 0, 1 and 2
     * that MyHandler also handles.
     */
    private static final int UPFAILED = 0x02db;
    private BaseFragment mContent;
    private Context context;

    private ProgressDialog downLoadDialog;

    /**
     * Written by the download thread and read by MyHandler for the bar's maximum;
     * HttpURLConnection.getContentLength returns -1 when the server sends no length.
     */
    private int fileLength;
    /**
     * Running byte total of the current download; MyHandler reads it for progress and sets it back
     * to 0 when it handles completion (message 2).
     */
    private int dowmloadFileLength = 0;
    private MyHandler handler;

    private TestDeviceControllerManager controllerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = MainActivity.this;
        controllerManager = TestDeviceControllerManager.getInstance();
        mContent = new MainMenuFragment();
        // Bound to the main looper, since onCreate runs on the UI thread, so messages from the
        // download thread update the dialog on the UI thread.
        handler = new MyHandler(Looper.myLooper());

        // The cache holds the date the check was last settled: it is saved when no update is
        // needed or when an optional update is offered. The default "" never equals today's date,
        // so a first launch always checks.
        String saveData = StringCache.getInstance().queryCache("checkVersion", "");
        LogUtil.e("mian==saveData.equals(getCurrData()", !saveData.equals(getCurrData()) + "");

        // 每天只检查一次版本
        if (!saveData.equals(getCurrData())) {
            // The result is handled in action() under this same action string, which getActions
            // lists.
            controllerManager.actionUpdateVersion("com.longse.freeip.checkversionaction");
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int i) {

            }

            // 滑动过程中回调
            @Override
            public void onDrawerSlide(View view, float v) {
                // Shifts the first child (the content) by the visible width of the drawer so the
                // content slides with the menu; for example, a 300 px drawer at v = 0.5 moves the
                // content 150 px.
                View content = drawerLayout.getChildAt(0);
                int offset = (int) (view.getWidth() * v);
                content.setTranslationX(offset);
            }

            @Override
            public void onDrawerOpened(View view) {
                // While the drawer is open, the visible content fragment stops reacting to screen
                // changes; onDrawerClosed turns this back on.
                Fragment fg = getContentFragment();
                if (null != fg && fg instanceof BaseFragment) {
                    ((BaseFragment) fg).disableScreenChangListener();
                    ((BaseFragment) fg).onDrawerOpened();
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                Fragment fg = getContentFragment();
                if (null != fg && fg instanceof BaseFragment) {
                    ((BaseFragment) fg).enableScreenChangListener();
                    ((BaseFragment) fg).onDrawerClosed();
                }
            }
        });
        RegisterToJni();
        // Built once and reused for every download; it cannot be cancelled by Back or by an
        // outside touch, so a forced update cannot be dismissed while it downloads.
        downLoadDialog = new ProgressDialog(this);
        downLoadDialog.setCanceledOnTouchOutside(false);
        downLoadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平进度条
        downLoadDialog.setTitle(getString(R.string.uptitle));
        downLoadDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
    }

    /**
     * Runs only when the saved login flag is set and no earlier registration has succeeded in this
     * process (MyApplication.registerJni). A negative JniAppInit result leaves registerJni false,
     * so a later call tries again.
     */
    private void RegisterToJni() {
        boolean isLogin = StringCache.getInstance().getBooleanPreference("islogin");
        if (isLogin && !MyApplication.registerJni) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (isTempRegister) {
                        NativeMediaPlayer.JniAppExit();
                        isTempRegister = false;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    String UserName = StringCache.getInstance().queryCache("user_name", "");
                    // An empty saved user name falls back to a fixed name, so JniAppInit always
                    // gets a non-empty user.
                    if (TextUtils.isEmpty(UserName)) {
                        UserName = "wechat_fb";
                    }
                    String IPAddress = null;
                    try {
                        // The platform host is resolved to an address on this worker thread; if
                        // the lookup fails, the raw host string is passed to JniAppInit instead.
                        IPAddress = InetAddress.getByName(AppContext.reginPlatform).getHostAddress();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        IPAddress = AppContext.reginPlatform;
                    }
                    int resukt = NativeMediaPlayer.JniAppInit(IPAddress, UserName);
                    System.out.println("start register app to JNI............");
                    if (resukt < 0) {
                        isRegister = false;
                    } else {
                        MyApplication.registerJni = true;
                        isRegister = true;
                    }
                }
            }).start();
        }
    }

    @Override
    public void showFragment(String tag) {
        // Switches the content through the base class, then closes the menu with animation, so
        // picking an entry from the menu brings the chosen content into view.
        super.showFragment(tag);
        if (drawerLayout != null) {
            LogUtil.debugLog("mainactivity showfrg close ##onConfigurationChanged running");
            drawerLayout.closeDrawer(Gravity.START, true);
        }
    }

    public void openMenu() {
        if (drawerLayout != null) {
            LogUtil.debugLog("mainactivity showfrg open ##onConfigurationChanged running");
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    public boolean hasFragment() {
        return true;
    }

    @Override
    public int getFramentLayoutID(String tag) {
        // Content fragments go into R.id.fg_content; the menu tag gets 0 instead of a container
        // ID.
        return MAIN_MENU_FRAGMENT_TAG.equals(tag) ? 0 : R.id.fg_content;
    }

    @Override
    public void addFragment() {
        // Adds this activity's tags after the base class's own registrations; these tags are the
        // keys later passed to showFragment.
        super.addFragment();
        addFragment(MAIN_MENU_FRAGMENT_TAG, MainMenuFragment.class);
        addFragment(PREW_VIDEO_FRAGMENT_TAG, PrewVideoFragment.class);
        addFragment(DEVICE_MANAGER_FRAGMENT_TAG, DeviceManagerFragment.class);
        addFragment(DEMO_FRAGMENT_TAG, DemoFragment.class);

        addFragment(PLAYBACK_FRAGMENT_TAG, PlaybackFragment.class);
        addFragment(IMAGE_FRAGMENT_TAG, ImageFragment.class);
        addFragment(VR_FRAGMENT_TAG, PanoramicVRFragment.class);
        addFragment(SNLOGIN_FRAGMENT_TAG, SnLoginFragment.class);
        addFragment(DIRECT_FRAGMENT_TAG, DirectFragment.class);
        addFragment(DATA_FRAGMENT_TAG, StatisticsFragment.class);
    }

    @Override
    public boolean requestAction2Fragment(String action) {
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The close is posted to run 500 ms later, after the new configuration has reached the
        // views; landscape then locks the drawer closed and portrait unlocks it.
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(Gravity.START, true);
            }
        }, 500);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏，解锁
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏，锁定为关闭
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String getCurrData() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String dateStr = formatter.format(curDate);
        System.out.println("current data is " + dateStr);
        return dateStr;
    }

    /**
     * Shows the update notes with a download button. An update strategy of "1" marks a forced
     * update: the dialog has no cancel button and cannot be dismissed. For a forced update, a
     * failed download or a rejected package exits the app.
     */
    public void showUpdateDialog(final VersionBean vBean) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        dialog.setTitle(getResources().getString(R.string.uptip));
        dialog.setMessage(vBean.getUpdateLog());
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.complete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                downLoadDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The package always goes to the same fixed path, which MyHandler's
                        // completion case reads back.
                        File dir = FileUtil.getDir(getFilesDir() + "/p2p/apk/");
                        File apkFile = new File(dir, "NOVIcamKIT.apk");
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                        try {
                            URL url = new URL(vBean.getDownloadLink());
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("GET");
                            ReadableByteChannel channel = Channels.newChannel(conn.getInputStream());
                            OutputStream os = new FileOutputStream(apkFile);
                            // Message 0, sent just below, makes the handler set the bar's maximum
                            // to this length before any progress is shown.
                            fileLength = conn.getContentLength();
                            ByteBuffer buffer = ByteBuffer.allocate(1024);
                            Message m = new Message();
                            m.what = 0;
                            handler.sendMessage(m);
                            // Copies the data in reads of up to 1 KB; each chunk is written, added
                            // to dowmloadFileLength and followed by message 1 so the dialog shows
                            // the new total. A read of 0 or -1 ends the loop.
                            while (true) {
                                int len = channel.read(buffer);
                                if (len <= 0) {
                                    break;
                                }
                                byte[] data = new byte[len];
                                System.arraycopy(buffer.array(), 0, data, 0, len);
                                buffer.clear();
                                os.write(data, 0, len);
                                dowmloadFileLength = dowmloadFileLength + len;

                                Message m1 = new Message();
                                m1.what = 1;
                                handler.sendMessage(m1);
                            }
                            os.flush();
                            os.close();
                            channel.close();

                            Message m2 = new Message();
                            m2.what = 2;
                            // The completion message carries the update strategy, so the handler
                            // knows whether a rejected package must exit the app.
                            m2.obj = vBean.getUpdateStrategy();
                            handler.sendMessage(m2);

                        } catch (Exception e) {
                            {
                                // Any exception, whether from a bad URL, the connection or a
                                // write, reports UPFAILED with the same strategy.
                                Message m = new Message();
                                m.what = UPFAILED;
                                m.obj = vBean.getUpdateStrategy();
                                handler.sendMessage(m);
                            }
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        });

        // 非强制更新时可取消
        if (!vBean.getUpdateStrategy().equals("1")) {
            // Saved when the dialog is built, before any button is pressed, so an optional update
            // is offered at most once a day whichever button the user picks.
            StringCache.getInstance().addCache("checkVersion", getCurrData());
            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Compares versions part by part from the left, as numbers, a missing part counting as 0. For
     * example, "1.10.0" is newer than "1.9" and "1.0.0" equals "1.0". If either string fails to
     * parse, serverV is forced to 0, so no update is offered.
     */
    private boolean isneedUpdata(String local, String server) {
        System.out.println("local::" + local);
        System.out.println("server:::" + server);
        boolean needed = true;
        int serverV = 0;
        int localV = 0;
        try {
            // All parses sit in one try block. A failure on the local string after the server
            // string has parsed still resets serverV to 0.
            String[] serverParts = server.split("\\."), localParts = local.split("\\.");
            // The loop stops at the first pair of parts that differ. For example, with local "1.9"
            // and server "1.10.0": i=0 gives 1 and 1; i=1 gives 10 and 9 and the loop stops. Since
            // 10 > 9, an update is needed.
            for (int i = 0; serverV == localV && i < Math.max(serverParts.length, localParts.length); i++) {
                serverV = i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0;
                localV = i < localParts.length ? Integer.parseInt(localParts[i]) : 0;
            }
        } catch (Exception e) {
            serverV = 0;
        }
        LogUtil.e("server > local", (serverV > localV) + "");
        LogUtil.e("local", localV + "");
        LogUtil.e("server", serverV + "");
        // Equal versions also end up here, so only a strictly newer server version returns true.
        if (serverV <= localV) {
            needed = false;
        }
        return needed;
    }

    /**
     * Accepts the downloaded package only if the system can parse it, it declares this app's
     * package name and its signature array equals the installed app's, element by element in
     * order. A parse failure or a failed lookup of the installed package returns false.
     */
    private boolean hasOwnSignatures(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return own != null && Arrays.equals(own, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the installed versionName, or two spaces when the package lookup fails; two spaces
     * fail to parse in isneedUpdata, so in that case no update is offered.
     */
    public String getversion() {
        PackageManager packageManager = this.getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            versionName = packageInfo.versionName; // 当前版本的版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "  ";
        }
        return versionName;
    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.longse.freeip.checkversionaction");
        actions.add("com.longse.freeip.loginaction");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
        super.action(action, intent, receiver);
        LogUtil.e("main   action", action);
        LogUtil.e("main", intent.getIntExtra("com.longse.freeipresultKey", -1) + "");
        switch (intent.getIntExtra("com.longse.freeipresultKey", -1)) {
            case 200:
                if (action.equals("com.longse.freeip.checkversionaction")) {
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    // A missing bundle skips both the prompt and the date cache, so the check runs
                    // again on the next launch.
                    if (bundle != null) {
                        VersionBean bean = (VersionBean) bundle.getSerializable("responseDatakey");
                        LogUtil.e("VersionBean.String==", bean.toString());
                        LogUtil.e("VersionBean.bean.getVersionName()==", bean.getVersionName());
                        if (isneedUpdata(getversion(), bean.getVersionName())) {// 需要更新
                            showUpdateDialog(bean);
                        } else {
                            StringCache.getInstance().addCache("checkVersion", getCurrData());
                        }

                    }
                    dismissProgressDialog();
                } else if ("com.longse.freeip.loginaction".equals(action)) {
                    Fragment fg = getContentFragment();
                    if (null != fg && fg instanceof BaseFragment) {
                        ((BaseFragment) fg).onShow();
                    }
                }
                break;
            case 401:
                if (action.equals("com.longse.freeip.checkversionaction")) {
                    dismissProgressDialog();
                }
                break;
            case 601:
                dismissProgressDialog();
                ToastUtils.ToastMessage(MainActivity.this, getString(R.string.intent_or_web));
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if ((System.currentTimeMillis() - exist) > 2000) {
            ToastUtils.ToastMessage(MainActivity.this, getString(R.string.twopress));
            exist = System.currentTimeMillis();
        } else {
            NativeMediaPlayer.JniAppClassExist();

            exitApp();
            System.exit(1); // 保证退出完全
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 处理安装包下载进度及结果
     */
    class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    downLoadDialog.setMax(fileLength);
                    break;
                case 1:
                    downLoadDialog.setProgress(dowmloadFileLength);
                    break;
                case 2:
                    dowmloadFileLength = 0;
                    downLoadDialog.dismiss();
                    String filePath = getFilesDir() + "/p2p/apk/NOVIcamKIT.apk";
                    File file = new File(filePath);
                    // A package not signed like the installed app is deleted and handled as a
                    // failed update; only a forced update ("1") then exits.
                    if (!hasOwnSignatures(file)) {
                        file.delete();
                        ToastUtils.ToastMessage(context, getString(R.string.upfailed));
                        // 强制更新失败则退出
                        if ("1".equals(msg.obj)) {
                            NativeMediaPlayer.JniAppClassExist();
                            exitApp();
                            System.exit(1);
                        }
                        break;
                    }
                    Intent intent = new Intent();
                    // The installer is started through the app's FileProvider Uri, which it may
                    // read, with FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", file),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                    break;
                case UPFAILED:
                    downLoadDialog.dismiss();
                    ToastUtils.ToastMessage(context, getString(R.string.upfailed));
                    // 强制更新失败则退出
                    if (msg.obj.equals("1")) {
                        NativeMediaPlayer.JniAppClassExist();
                        exitApp();
                        System.exit(1);
                    }
                    break;
            }
        }
    }
}
