/*
 * Shows the installed version and, on request, checks for an update and installs it. The button
 * asks TestDeviceControllerManager for the latest version, and the reply arrives in action(),
 * which compares version strings with isneedUpdata() and offers a dialog. Accepting starts a
 * background thread that streams the package into app storage and reports progress through
 * MyHandler on the main thread. When the download ends, the handler installs the file only if its
 * package name and signatures match the installed app, handing it to the system installer through
 * a FileProvider URI.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.VersionBean;
import com.xc.hdscreen.novicamkit.manage.TestDeviceControllerManager;
import com.xc.hdscreen.novicamkit.net.HttpInferaceFactory;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.FileUtil;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CheckVersionActivity extends BaseActivity {
    private TitleView versionTitle;
    private TextView versionText;
    private TextView checkVersionVtn;

    /**
     * Message codes for MyHandler; they must stay distinct from codes 0, 1 and 2 used by the
     * download thread.
     */
    private final static int GETVERSION_SUCC = 7904;
    private final static int GETVERSION_ERROR = 7903;
    private final static int VERSION_NOUP = 7905;
    private final static int UPFAILED = 731;

    /**
     * Installed version name, read once in initView(). If the lookup failed it is null, and every
     * comparison in isneedUpdata() then returns false.
     */
    private String version = "";

    private Context context;
    private MyHandler handler;
    private ProgressDialog downLoadDialog;
    /**
     * Written by the download thread and read by MyHandler for codes 0 and 1. The downloaded count
     * is reset to 0 on completion or failure, so a later attempt starts from zero.
     */
    private int fileLength;//文件总长度
    private int dowmloadFileLength = 0;//下载文件的长度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_check_version);
        context = this;
        initView();

    }

    private void initView() {
        // Bound to the looper of the thread running onCreate, the main thread, so handleMessage
        // may touch views and dialogs.
        handler = new MyHandler(Looper.myLooper());
        versionTitle = (TitleView) findViewById(R.id.version_title);
        versionText = (TextView) findViewById(R.id.version_text);
        checkVersionVtn = (TextView) findViewById(R.id.check_version_btn);
        checkVersionVtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                // The progress dialog shown here is dismissed in action(): for 200 and 401 only
                // when the action name matches, and for 601 always.
                TestDeviceControllerManager.getInstance().actionUpdateVersion("com.longse.freeip.checkversionactivityaction");
            }
        });
        versionTitle.setTitle(R.string.examine_version);
        versionTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        version = getversion();
        if (version != null) {
            versionText.setText(version);
        }

        // One horizontal dialog is built here and reused for every download; touching outside it
        // does not close it.
        downLoadDialog = new ProgressDialog(this);
        downLoadDialog.setCanceledOnTouchOutside(false);
        downLoadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downLoadDialog.setTitle(getResources().getString(R.string.uptitle));
    }

    /**
     * 获取本地app的版本号
     */
    public String getversion() {
        // Flags 0 request no extra package data; only versionName is read.
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return packageInfo != null ? packageInfo.versionName : null;
    }

    /**
     * 校验下载的安装包与当前应用的包名和签名一致
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        try {
            // Reads the package name and signing certificates from the downloaded archive without
            // installing it, and the certificates of the installed app.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Returns false when either side lacks signatures, the archive cannot be parsed, or
            // its package name differs from this app's.
            if (archive == null || installed == null || archive.signatures == null || installed.signatures == null
                    || archive.signatures.length == 0 || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Arrays.equals compares the signature arrays element by element, so both their count
            // and their order must match.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 对比本地的版本和服务器的版本
     */
    private boolean isneedUpdata(String localVersion, String serverVersion) {
        boolean flag = false;
        int server,local;
        System.out.println("local::" + localVersion);
        System.out.println("server:::" + serverVersion);
        try {
            // The dot-separated parts are compared as numbers from the left, a missing part
            // counting as 0: "1.10.0" is newer than "1.9", and "1.0.0" equals "1.0".
            String[] serverVersions = serverVersion.split("\\."), localVersions = localVersion.split("\\.");
            server = local = 0;
            // The loop stops at the first differing part. E.g. local "1.2.3" and server "1.3":
            // part 0 gives 1 and 1, part 1 gives server 3 and local 2, the loop ends, and flag
            // becomes true.
            for (int i = 0; server == local && i < Math.max(serverVersions.length, localVersions.length); i++) {
                server = i < serverVersions.length ? Integer.parseInt(serverVersions[i]) : 0;
                local = i < localVersions.length ? Integer.parseInt(localVersions[i]) : 0;
            }

            if (server > local) {
                flag = true;
            } else {
                flag = false;
            }
        } catch (Exception e) {
            // A null version or a non-numeric part such as "2-beta" throws. flag stays false, so
            // no update is offered, and the logs then show 0 for both.
            server = 0;
            local = 0;
        }
        LogUtil.e("server > local",String.valueOf(server > local));
        LogUtil.e("local",String.valueOf(local));
        LogUtil.e("server",String.valueOf(server));
        return flag;
    }

    /**
     * 更新提示框
     */
    public void showUpdateDialog(final VersionBean vBean) {
        // Not cancelable, so back and outside touches do nothing; only the two buttons close it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.uptip));
        dialog.setMessage(vBean.getUpdateLog());
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The network read runs on a new thread, and its results reach the UI only as
                // messages to handler.
                downLoadDialog.show();
                new Thread(new Runnable() {
                    public void run() {
                        File dir = FileUtil.getDir(getFilesDir() + "/p2p/apk/");
                        final File apkFile = new File(dir, "NOVIcamKIT.apk");
                        // Any file left by an earlier download is removed first; this directory
                        // and name must match the path rebuilt in MyHandler case 2.
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                        try {
                            URL url = new URL(vBean.getDownloadLink());
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("GET");
                            ReadableByteChannel channel = Channels.newChannel(conn.getInputStream());
                            OutputStream os = new FileOutputStream(apkFile);
                            ByteBuffer bufer;
                            // getContentLength() returns -1 when the server sends no length;
                            // whatever it returns becomes the dialog maximum.
                            fileLength = conn.getContentLength();
                            bufer = ByteBuffer.allocate(1024);
                            // Message codes for MyHandler: 0 sets the maximum, 1 updates progress,
                            // 2 marks completion and UPFAILED reports failure.
                            Message m = new Message();
                            m.what = 0;
                            handler.sendMessage(m);
                            while (true) {
                                // read returns -1 at end of stream, ending the loop. Each chunk is
                                // copied out of the buffer's backing array, and the buffer is
                                // cleared before the next read. At most 1024 bytes are written per
                                // pass, with one progress message per chunk.
                                int len = channel.read(bufer);
                                if (len <= 0) {
                                    break;
                                } else {
                                    byte[] data = new byte[len];
                                    System.arraycopy(bufer.array(), 0, data, 0, len);
                                    bufer.clear();
                                    os.write(data, 0, len);
                                    dowmloadFileLength = dowmloadFileLength + len;
                                    Message m1 = new Message();
                                    m1.what = 1;
                                    handler.sendMessage(m1);
                                }
                            }
                            os.flush();
                            os.close();
                            channel.close();
                            // The completion message is sent only after the file is flushed and
                            // closed, so the handler checks a complete file.
                            Message m2 = new Message();
                            m2.what = 2;
                            handler.sendMessage(m2);
                        } catch (Exception e) {
                            // Any exception, from a bad link to a write error, posts UPFAILED.
                            Message m = new Message();
                            m.what = UPFAILED;
                            handler.sendMessage(m);
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        dialog.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * An inner class, so it reads the activity's fields and dialogs directly. Codes 0, 1, 2 and
     * UPFAILED come from the download thread.
     */
    class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GETVERSION_SUCC:

                    dismissProgressDialog();
                    VersionBean vBean = (VersionBean) msg.obj;
                    showUpdateDialog(vBean);
                    break;
                case GETVERSION_ERROR:
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(context, getString(R.string.versionFailed));
                    break;
                case VERSION_NOUP:
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(context, getString(R.string.nowLastVersion));
                    break;
                case UPFAILED:
                    // Resetting the counter lets a later download start its progress at zero.
                    dowmloadFileLength = 0;
                    downLoadDialog.dismiss();
                    ToastUtils.ToastMessage(context, getString(R.string.upfailed));
                    break;
                case 0:
                    downLoadDialog.setMax(fileLength);
                    break;
                case 1:
                    downLoadDialog.setProgress(dowmloadFileLength);
                    break;
                case 2:
                    dowmloadFileLength = 0;
                    downLoadDialog.dismiss();// 关闭掉进度条对话框
                    // The same directory and file name the download thread wrote to.
                    String filePath = getFilesDir() + "/p2p/apk/NOVIcamKIT.apk";
                    File file = new File(filePath);
                    // A file whose package name or signatures differ from this app's is deleted
                    // and reported as a failed update instead of being installed.
                    if (!isSignedLikeThisApp(file)) {
                        file.delete();
                        ToastUtils.ToastMessage(context, getString(R.string.upfailed));
                        break;
                    }

                    Intent intent = new Intent();
                    // 执行动作
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    // 执行的数据类型
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", file),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * 连接服务器,获取最新版本号
     */
    private void checkVersionFromServer() {
        Map<String, String> params = new HashMap<>();
        HttpInferaceFactory.getPostResponse("http://update.example/as/version/NOVIcamKIT", params, new HttpInferaceFactory.postCallBack() {
            @Override
            public void responseSuccess(String response) {
                int code;
                try {
                    JSONObject jobject = new JSONObject(response);
                    code = jobject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jobject.getJSONObject("data");
                        VersionBean vb = VersionBean.paseVersion(data);
                        if (isneedUpdata(version, vb.getVersionName())) {
                            Message m = new Message();
                            m.what = GETVERSION_SUCC;
                            m.obj = vb;
                            handler.sendMessage(m);
                        } else {
                            Message m = new Message();
                            m.what = VERSION_NOUP;
                            handler.sendMessage(m);
                        }
                    } else {
                        Message m = new Message();
                        m.what = GETVERSION_ERROR;
                        handler.sendMessage(m);
                    }
                } catch (Exception e) {
                    Message m = new Message();
                    m.what = GETVERSION_ERROR;
                    handler.sendMessage(m);
                    e.printStackTrace();
                }
            }

            @Override
            public void responseError(int errorCode) {
                Message m = new Message();
                m.what = GETVERSION_ERROR;
                handler.sendMessage(m);
            }
        });
    }


    @Override
    public List<String> getActions() {
        // The same action string is passed to actionUpdateVersion in initView(), and action()
        // checks it before handling 200 and 401.
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.freeip.checkversionactivityaction");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        // -1 is used when the extra is missing; it matches no case and leaves the progress dialog
        // showing.
        int resultKey = intent.getIntExtra("com.longse.freeipresultKey", -1);
        switch (resultKey) {
            case 200:
                if (action.equals("com.longse.freeip.checkversionactivityaction")) {
                    dismissProgressDialog();
                    Bundle bundle = intent.getBundleExtra("responseDatakey");
                    if (bundle != null) {
                        // The reply carries a VersionBean under the same key as the bundle; its
                        // versionName is compared with the installed one.
                        VersionBean bean = (VersionBean) bundle.getSerializable("responseDatakey");
                        assert bean != null;
                        if (isneedUpdata(version, bean.getVersionName())) {
                            showUpdateDialog(bean);
                        } else {
                            ToastUtils.ToastMessage(context, getString(R.string.nowLastVersion));
                        }

                    }
                }
                break;
            case 401:
                if (action.equals("com.longse.freeip.checkversionactivityaction")) {
                    dismissProgressDialog();
                    ToastUtils.ToastMessage(context, getString(R.string.versionFailed));
                }
                break;
            case 601:
                // 601 is handled for any action name and shows a different message from 401.
                dismissProgressDialog();
                ToastUtils.ToastMessage(CheckVersionActivity.this, getString(R.string.intent_or_web));
                break;
        }
    }

}
