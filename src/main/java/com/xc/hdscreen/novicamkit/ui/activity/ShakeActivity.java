/*
 * Finds devices on the local network by shaking the phone. An accelerometer listener runs while
 * the screen is resumed and reacts to a strong jolt. It plays an animation and two vibrations,
 * then on a background thread clears and re-queries the native local-device list and parses the
 * JSON reply into LocalDevice objects. The result goes back through MyHandler on the main looper,
 * which either shows a "no device" toast or a bottom popup with the count. Tapping the popup sends
 * the list to SearchResultActivity. The shared searchs list is written by the background thread
 * and read by the handler and popup.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.EqupInfo;
import com.xc.hdscreen.novicamkit.bean.LocalDevice;
import com.xc.hdscreen.novicamkit.ui.dialog.BottomPopupWindow;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShakeActivity extends BaseActivity implements SensorEventListener {

    /**
     * Message code that the search thread sends to MyHandler when the search is finished.
     */
    private static final int SEARCHOVER = 20170328;

    private CardView shakeHasDevice;
    private TitleView shakeTitle;
    private ImageView shakeImg;
    private AnimationDrawable animationDrawable;
    private RelativeLayout activityShake;
    /**
     * 摇一摇的提示窗口
     */
    private BottomPopupWindow bottomPopupWindow;
    private Context context;
    /**
     * Holds the latest search result. The background thread replaces it with a new list, and the
     * popup click clears it after handing it on.
     */
    private List<LocalDevice> searchs = new ArrayList<LocalDevice>();
    /**
     * Set when a shake starts and cleared about 1.1 s later by the search thread, so repeated
     * sensor events during one shake start only one search.
     */
    private boolean isShake = false;
    /**
     * Time of the last search start, set on the search thread; onSensorChanged ignores events for
     * 2000 ms after it.
     */
    private long timeMills = 0;
    private EqupInfo info;
    private Vibrator vibrator = null;
    private MyHandler handler = new MyHandler(Looper.getMainLooper());
    private SensorManager sensorManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        context = this;
        initView();
        initMenuDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause under the same condition keeps the
        // listener active only while the screen is in front.
        if (info == null) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (info == null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        shakeTitle = (TitleView) findViewById(R.id.shake_title);
        shakeTitle.setTitle(R.string.shake_add_device);
        shakeTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shakeImg = (ImageView) findViewById(R.id.shake_img);
        shakeHasDevice = (CardView) findViewById(R.id.shake_has_device);
        activityShake = (RelativeLayout) findViewById(R.id.activity_shake);

        shakeImg.setBackgroundDrawable(null);
        shakeImg.setImageResource(R.drawable.shake_animation);
        animationDrawable = (AnimationDrawable) shakeImg.getDrawable();
        // The animation is loaded but held still until a shake starts it; the handler or the popup
        // click stops it again.
        animationDrawable.stop();
    }

    /**
     * 设置监听事件
     */
    private void initMenuDialog() {
        bottomPopupWindow = new BottomPopupWindow(this);
        bottomPopupWindow.setShakeHasDeviceClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animationDrawable.stop();
                bottomPopupWindow.dismiss();
                // Only when at least one device was found does the tap open the result screen. The
                // list is then cleared so that a later popup starts from an empty result.
                if (searchs.size() >= 1) {
                    searchStatus(false);
                    Intent i = new Intent(context, SearchResultActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("searchs", (ArrayList<LocalDevice>) searchs);
                    i.putExtras(bundle);
                    startActivity(i);
                    searchs.clear();
                }
            }
        });
    }

    /**
     * 设置搜索到局域网设备的状态
     */
    private void searchStatus(boolean isSearch) {
        if (isSearch) {
            if (bottomPopupWindow != null) {
                bottomPopupWindow.showAtLocation(findViewById(R.id.activity_shake), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
            // The count text is set on every show, so it always reflects the latest search.
            bottomPopupWindow.setShakeDeviceText(String.valueOf(searchs.size()));
        } else {
            bottomPopupWindow.dismiss();
        }
    }

    /**
     * 传感器信息改变时执行该方法
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (info != null) {
            return;
        }
        int sensorType = event.sensor.getType();
        //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
        float[] values = event.values;
        //上次摇一摇的时间戳,不足2s 不执行
        if (System.currentTimeMillis() - timeMills < 2000) {
            return;
        }
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // Values are accelerations in m/s² that include gravity, about 9.8 at rest. The
            // trigger needs any single axis above 17 in either direction, so a phone lying still
            // (Z about 9.8) never fires, while a sharp shake does.
            if ((Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17 || Math.abs(values[2]) > 17)) {
                if (isShake) {
                    return;
                }
                isShake = true;
                animationDrawable.start();
                // The sequence on this thread is: vibrate, wait 600 ms, vibrate, wait 500 ms,
                // clear isShake. Then it clears the native device list, records timeMills, waits
                // 2000 ms so devices can report back, searches and posts SEARCHOVER. The
                // vibrations and the isShake reset run on the UI thread through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vibrator.vibrate(200);
                                }
                            });
                            Thread.sleep(600);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    vibrator.vibrate(200);
                                }
                            });
                            Thread.sleep(500);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isShake = false;
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Clearing the native list first means the later query returns only
                        // devices that answered after this shake.
                        NativeMediaPlayer.JniDeleteAllLocalDevices();
                        timeMills = System.currentTimeMillis();
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // searchLocalDevices clears the current list and returns a new one, which
                        // replaces searchs here before the handler reads it.
                        searchs = searchLocalDevices();
                        LogUtil.debugLog("searchs_result = %s", searchs.toString());
                        Message m = new Message();
                        m.what = SEARCHOVER;
                        handler.sendMessage(m);
                    }
                }).start();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCHOVER:
                    // A search that ends after the screen closed shows nothing.
                    if (isFinishing()) {
                        break;
                    }
                    // An empty result stops the animation, hides any popup and shows the "no
                    // device" toast. Otherwise the popup opens with the device count.
                    if (searchs.size() < 1) {
                        animationDrawable.stop();
                        searchStatus(false);
                        ToastUtils.showToast(context, getResources().getString(R.string.findnodevice), Toast.LENGTH_SHORT);
                    } else {
                        animationDrawable.stop();
                        searchStatus(true);
                    }
                    break;
                // Any other message code only stops the animation.
                default:
                    animationDrawable.stop();
                    break;
            }
        }
    }

    /**
     * 搜索局域网设备
     */
    private List<LocalDevice> searchLocalDevices() {
        searchs.clear();
        if (info != null) {
            return searchs;
        } else {
            // A new list is returned, not searchs itself, so an empty or failed query gives an
            // empty list.
            List<LocalDevice> search = new ArrayList<LocalDevice>();
            String deviceDetail = NativeMediaPlayer.JniGetLocalDevices();
            //deviceDetail为空表示没有搜索到在线的局域网设备
            if (!TextUtils.isEmpty(deviceDetail)) {
                //对局域网设备进行解析
                search = asyncDevice(deviceDetail);
            }
            return search;
        }
    }

    protected List<LocalDevice> asyncDevice(String deviceDetail) {
        List<LocalDevice> search = new ArrayList<LocalDevice>();
        try {
            // Expects a JSON object with a "devices" array. Each element is parsed by
            // LocalDevice.parse, and null results are skipped. If an exception is thrown, for
            // example when the "devices" key is missing, the devices parsed before it are still
            // returned: when the third of five entries throws, two devices come back.
            JSONArray array = new JSONObject(deviceDetail).getJSONArray("devices");
            for (int i = 0; i < array.length(); i++) {
                LocalDevice device = LocalDevice.parse(array.optJSONObject(i));
                if (device != null) {
                    search.add(device);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return search;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}
