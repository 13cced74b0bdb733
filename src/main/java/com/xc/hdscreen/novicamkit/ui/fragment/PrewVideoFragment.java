/*
 * Runs a live video preview grid (FrameLayoutScreenView) with a toolbar beneath it for the layout
 * (1, 4, 9 or 16 screens), stream quality, recording, snapshots, sound, PTZ, closing screens and
 * reconnecting. With no arguments it is the main preview: the title button opens the side menu and
 * the grid reconnects on its own. With an "sndevice" EqupInfo argument it shows one device,
 * restores grid state that StringCache holds, and can save that state and switch the host activity
 * to playback. Callbacks from the grid and broadcast intents keep the toolbar icons and labels in
 * step with what is playing. A credentials dialog sends its input to a web service from a worker
 * thread that runs its own Looper for toasts.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseFragment;
import com.xc.hdscreen.novicamkit.base.MyApplication;
import com.xc.hdscreen.novicamkit.bean.ChooseItem;
import com.xc.hdscreen.novicamkit.bean.EqupInfo;
import com.xc.hdscreen.novicamkit.bean.LocalDevice;
import com.xc.hdscreen.novicamkit.net.HttpInferaceFactory;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;
import com.xc.hdscreen.novicamkit.ui.activity.SNLoginActivity;
import com.xc.hdscreen.novicamkit.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.novicamkit.ui.player.PlayerConfig;
import com.xc.hdscreen.novicamkit.ui.views.ChangedDeviceAccoutInfoDialog;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.DensityUtils;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.MyUtils;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;
import com.xc.hdscreen.view.MyHorizontalScrollView;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the grid's ChooseScreenChangedListener, so the grid reports selection, layout, failure,
 * reconnect and add-view events back here to update the toolbar. The same object is the click
 * listener for every toolbar button and for the credentials dialog's complete button.
 */
public class PrewVideoFragment extends BaseFragment implements View.OnClickListener, FrameLayoutScreenView.ChooseScreenChangedListener {

    private TextView oneScreen, fourScreen, nineScreen, sixteenScreen;
    private TextView flunt;
    private TextView videoPrew, screenPrew,mutePrew,ptzPrew,closePrew,closeAllPrew,yaoyiyao_result;
    private View yao_yao;
    private FrameLayoutScreenView scview;
    private TitleView titleView;
    private int width,height;
    private EqupInfo info;
    private LinearLayout bottomView;
    private MyHorizontalScrollView scroller;
    private ViewGroup.LayoutParams lp;
    /**
     * Arrow visibilities saved by onScrollUp and put back by onScrollDown, so the arrows hide
     * while a touch scroll is under way and return afterwards.
     */
    private boolean leftArrow = false, rightArrow = false;
    /**
     * True until the first onScrollDown, which shows the right arrow without checking the saved
     * states.
     */
    private boolean isFirst = true;
    private ChangedDeviceAccoutInfoDialog changedDeviceAccountDialog;
    /**
     * Time of the last accepted record or snapshot tap, shared by both buttons. With record
     * accepted at 5000 ms, a snapshot tap at 5600 ms is ignored because 600 is not above 1000.
     */
    private long lastTime = 0;
    private SensorManager sensorManager = null;
    private Vibrator vibrator = null;
    private boolean isShake = false;
    private long timeMills = 0;
    /**
     * The msg.what value that MyHandler acts on; only equality with msg.what matters.
     */
    private static final int SEARCHOVER = 20170328;
    /**
     * Filled only by callers of searchLocalDevices; its size is the count that searchStatus shows.
     */
    private List<LocalDevice> searchs = new ArrayList<>();
    /**
     * Bound to the main looper, so runnables posted here (the delayed switch to playback, the
     * delayed preview shutdown in onHide) run on the UI thread and may touch views.
     */
    private MyHandler handler = new MyHandler(Looper.getMainLooper());
    /**
     * Reports the end of a search: no devices gives a toast and the idle view, one or more gives
     * the found count.
     */
    class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCHOVER:
                    // An empty list hides the result text, shows yao_yao again and toasts that
                    // nothing was found.
                    if (searchs.size()<1){
                        searchStatus(false);
                        ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.findnodevice), Toast.LENGTH_SHORT);
                    }else{
                        searchStatus(true);
                    }
                    break;
            }
        }
    }

    /**
     * true shows the formatted count of searchs and hides yao_yao; false clears and hides the text
     * and shows yao_yao again.
     */
    private void searchStatus(boolean isSearch){
        if (isSearch){
            yaoyiyao_result.setText(getString(R.string.find_num_dev,searchs.size()));
            yaoyiyao_result.setVisibility(View.VISIBLE);
            yao_yao.setVisibility(View.GONE);
        }else{
            yaoyiyao_result.setText("");
            yaoyiyao_result.setVisibility(View.GONE);
            yao_yao.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent; the fragment framework attaches the returned view
        // itself.
        View v = inflater.inflate(R.layout.prew_fg_layout, null );
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        // width must be read before initView, which sizes each toolbar button to width / 5; on a
        // 1080 px wide display that is 216 px per button.
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        titleView = (TitleView) v.findViewById(R.id.title);
        titleView.setTitle(R.string.prew_video);
        titleView.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        titleView.setRightImg(R.drawable.icon_index_help_3x);
        titleView.setRightImgVisibility(View.INVISIBLE);
        titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity ac = getActivity();
                // The menu opens only when the host is a MainActivity; any other host ignores the
                // tap.
                if(ac!=null&&ac instanceof MainActivity) {
                    MainActivity main = (MainActivity) ac;
                    main.openMenu();
                }
            }
        });

        initView(v);

        // Needs the views bound by initView; it highlights the 4-screen button and switches the
        // grid to four screens as the starting layout.
        screenTextNum(4);
        Bundle args = getArguments();
        // No arguments means the main preview mode, which returns early and skips the device and
        // saved-state handling below.
        if (args == null) {
            // Starting in landscape hides the title and toolbar and gives the grid the full height
            // with no margins, matching what onConfigurationChanged does on a later rotation.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                titleView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                if (scview != null) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview.getLayoutParams();
                    lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    lp.setMargins(0, 0, 0, 0);
                    scview.setLayoutParams(lp);
                }
            }
            scview.setAddImgResourceType(1);
            screenTextNum(4);
            //获取系统服务（SENSOR_SERVICE)返回一个sensormanager对象
            sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);

            //获取震动服务
            vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            // The grid reconnects only once MyApplication.registerJni is true; otherwise it starts
            // with nothing playing.
            if(MyApplication.registerJni){
                scview.reConnect();
            }
            return v ;
        }
        // Device mode. If the argument bundle lacks "sndevice", info stays null and none of the
        // device setup below runs, so the view keeps the main-mode title and the 4-screen layout.
        info = (EqupInfo) args.getSerializable("sndevice");
        int page = -1;
        // Each of the four saved values is read from StringCache, where the switch button stores
        // them; an absent key leaves -1 (or null for the configs).
        if(StringCache.getInstance().getBusinessDate("mpage")!=null){
            page = (Integer) StringCache.getInstance().getBusinessDate("mpage");
        }
        int mScreenPosition = -1;
        if(StringCache.getInstance().getBusinessDate("mScreenPosition")!=null){
            mScreenPosition = (Integer) StringCache.getInstance().getBusinessDate("mScreenPosition");
        }
        int screenNum = -1;
        if(StringCache.getInstance().getBusinessDate("mscreenNum")!=null){
            screenNum = (Integer) StringCache.getInstance().getBusinessDate("mscreenNum");
        }
        Map<Integer,PlayerConfig> configs = null;
        if(StringCache.getInstance().getBusinessDate("configsplay")!=null){
            configs = (Map<Integer, PlayerConfig>) StringCache.getInstance().getBusinessDate("configsplay");
        }
        // Device mode turns the title button into a back button that finishes the host activity.
        if (info != null) {
            titleView.setTitle(info.getEqupId());
            titleView.setTitleLeftDrawable(R.drawable.icon_back_3x);
            titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity ac = getActivity();
                    if(ac!=null) {
                        ac.finish();
                    }
                }
            });
            // Remote devices get the switch-to-playback button; a local player hides the right
            // image entirely.
            if(!info.isLocalePlayer()) {
                titleView.setRightImg(R.drawable.icon_switch_3x);
                titleView.setRightOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //保存当前画面状态并切换到回放
                        Activity ac = getActivity();
                        // Only an SNLoginActivity host can switch; under any other host the tap
                        // does nothing.
                        if (ac != null && ac instanceof SNLoginActivity) {
                            if (scview != null) {
                                // Grid position, layout, page and per-screen configs are stored so
                                // that onCreateView can rebuild the same grid when this fragment
                                // is created again.
                                StringCache.getInstance().saveBusinessDate("mScreenPosition", scview.getmScreenPosition());
                                StringCache.getInstance().saveBusinessDate("mscreenNum", scview.getScreenSize());
                                StringCache.getInstance().saveBusinessDate("mpage", scview.getmPage());
                                StringCache.getInstance().saveBusinessDate("configsplay", scview.getmPlayerConfigs());
                            }
                            // All streams are stopped before the playback fragment is shown, and
                            // the 300 ms delay below gives the close time to take effect first.
                            if (scview != null)
                                scview.closeAllScreen();
                            if (handler != null) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((SNLoginActivity) ac).showFg("play_back_fg_tag");
                                    }
                                }, 300);
                            } else {
                                ((SNLoginActivity) ac).showFg("play_back_fg_tag");
                            }
                        }
                    }
                });
            }else {
                titleView.setRightImgVisibility(View.GONE);
            }
            scview.setAddImgResourceType(5);
            // A model value below 2000 forces a single screen, for example "1500" gives one screen
            // while "3000" keeps the saved layout. A non-numeric model throws, the exception is
            // printed, and the layout is left as it was.
            try {
                if (Integer.parseInt(info.getEquoModle()) < 2000) {
                    screenNum = 1;
                    scview.switchScreen(1);
                    screenTextNum(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A restored count is used only if it is one of the four layouts; -1 (nothing saved)
            // and any other value are skipped. After a forced single screen, screenNum is already
            // 1.
            if(screenNum==1||screenNum==4||screenNum==9||screenNum==16) {
                scview.switchScreen(screenNum);
                screenTextNum(screenNum);
            }
            // Only positive page and position values are restored; 0 and the -1 default leave the
            // grid's own values in place.
            if(page>0)
                scview.setmPage(page);
            if(mScreenPosition>0)
                scview.setmScreenPosition(mScreenPosition);
            // The device must be set before configs or snMode are applied below.
            scview.setInfo(info);
            // Restored configs have their playback flag cleared so every screen plays live again;
            // with nothing saved the grid sets itself up through snMode.
            if(configs!=null) {
                Iterator it = configs.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, PlayerConfig> e = (Map.Entry) it.next();
                    e.getValue().setPlayback(false);
                }
                scview.setmPlayerConfigs(configs);
            }else {
                scview.snMode();
            }
            if(MyApplication.registerJni){
                scview.reConnect();
            }
        }
        return v ;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns false to BaseFragment.
     */
    @Override
    public boolean shouldScreenChangeListener() {
        return false;
    }

    /**
     * Binds the views, puts the grid into preview mode with this fragment as its listener, gives
     * the six action buttons equal widths and wires every button and the scroll arrows.
     */
    private void initView(View v) {
        oneScreen = (TextView) v.findViewById(R.id.one_screen);
        fourScreen = (TextView) v.findViewById(R.id.four_screen);
        nineScreen = (TextView) v.findViewById(R.id.nine_screen);
        sixteenScreen = (TextView) v.findViewById(R.id.sixteen_screen);
        flunt = (TextView) v.findViewById(R.id.flunt);
        videoPrew = (TextView) v.findViewById(R.id.video_prew);
        screenPrew = (TextView) v.findViewById(R.id.screen_prew);
        mutePrew = (TextView) v.findViewById(R.id.mute_prew);
        ptzPrew = (TextView) v.findViewById(R.id.ptz_prew);
        closePrew = (TextView) v.findViewById(R.id.close_prew);
        closeAllPrew = (TextView) v.findViewById(R.id.close_all_prew);
        scview = (FrameLayoutScreenView) v.findViewById(R.id.screen_frame);
        bottomView = (LinearLayout) v.findViewById(R.id.bottom_view);
        scroller = (MyHorizontalScrollView) v.findViewById(R.id.scroller);
        // Called before the listener is attached, so closing any screens left over does not call
        // back into this fragment.
        scview.closeAll();
        scview.setChooseScreenChangedListener(this);
        scview.setNativeHandler();
        scview.setShowNoSupportToast(false);
        scview.setPreView(true);
        // A single LayoutParams object is shared by all six action buttons, so one width applies
        // to all; showResolution later copies it to size the popup items.
        lp = videoPrew.getLayoutParams();
        LogUtil.e("screen=====width", String.valueOf(width));
        lp.width = width / 5;
        videoPrew.setLayoutParams(lp);
        screenPrew.setLayoutParams(lp);
        mutePrew.setLayoutParams(lp);
        ptzPrew.setLayoutParams(lp);
        closePrew.setLayoutParams(lp);
        closeAllPrew.setLayoutParams(lp);
        oneScreen.setOnClickListener(this);
        fourScreen.setOnClickListener(this);
        nineScreen.setOnClickListener(this);
        sixteenScreen.setOnClickListener(this);
        flunt.setOnClickListener(this);
        videoPrew.setOnClickListener(this);
        screenPrew.setOnClickListener(this);
        mutePrew.setOnClickListener(this);
        ptzPrew.setOnClickListener(this);
        closePrew.setOnClickListener(this);
        closeAllPrew.setOnClickListener(this);
        // Shows or hides the left and right arrow views, which sit in the scroller's parent,
        // depending on how far the toolbar row is scrolled.
        scroller.setScrollStateListener(new MyHorizontalScrollView.IScrollStateListener() {
            @Override
            public void onScrollMostRight() {
                ((View)scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollMostLeft() {
                ((View)scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollFromMostLeft() {
                ((View)scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollFromMostRight() {
                ((View)scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
            }

            // The first scroll-down only shows the right arrow; every later one restores the
            // visibilities that onScrollUp saved.
            @Override
            public void onScrollDown() {
                if (isFirst) {
                    ((View)scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    isFirst = false;
                } else {
                    if (leftArrow) {
                        ((View)scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
                    } else {
                        ((View)scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                    }
                    if (rightArrow) {
                        ((View)scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    } else {
                        ((View)scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
                    }
                }
            }

            // The visibilities are saved before both arrows are hidden, so onScrollDown can
            // restore them.
            @Override
            public void onScrollUp() {
                leftArrow = ((View)scroller.getParent()).findViewById(R.id.navigation_left).getVisibility() == View.VISIBLE;
                rightArrow = ((View)scroller.getParent()).findViewById(R.id.navigation_right).getVisibility() == View.VISIBLE;
                ((View)scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                ((View)scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * A null list is ignored; otherwise the grid gets the chosen items and starts playing them.
     */
    private void startVideo(List<ChooseItem> list) {
        if (list!=null)
            scview.setContentDataAndPlay(list);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each of the four layout buttons does nothing for a device whose model value is below
            // 2000. An unparsable model falls through and the layout still changes.
            case R.id.one_screen:
                if (info != null) {
                    try {
                        if (Integer.parseInt(info.getEquoModle()) < 2000)
                            return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                screenTextNum(1);
                break;
            case R.id.four_screen:
                if (info != null) {
                    try {
                        if (Integer.parseInt(info.getEquoModle()) < 2000)
                            return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                screenTextNum(4);
                break;
            case R.id.nine_screen:
                if (info != null) {
                    try {
                        if (Integer.parseInt(info.getEquoModle()) < 2000)
                            return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                screenTextNum(9);
                break;
            case R.id.sixteen_screen:
                if (info != null) {
                    try {
                        if (Integer.parseInt(info.getEquoModle()) < 2000)
                            return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                screenTextNum(16);
                break;
            // The quality popup opens only for a playing selected screen, and only if the device
            // is not an NVR, the grid shows one screen, or the selected config is direct. The
            // button stays highlighted until the popup is dismissed.
            case R.id.flunt:
                if (scview != null&&scview.isChoosePlaying()) {
                    PlayerConfig pc = scview.getPlayerConfig();
                    if(!scview.isNvr()||scview.getScreenSize()==1||(pc!=null&&pc.isDirect())) {
                        flunt.setBackgroundResource(R.drawable.bg_shap);
                        showResolution();
                    }
                }
                break;
            // The complete button of the credentials dialog, which action() creates with this
            // fragment as its listener; its tag holds the device id as a String.
            case R.id.complete:
                if (view.getTag() != null) {
                    final String deviceId = (String) view.getTag();
                    final String account = changedDeviceAccountDialog.getInputAccount();
                    final String password = changedDeviceAccountDialog.getInputPassword();
                    // An empty account or password gives a toast, moves focus to that field and
                    // sends nothing.
                    if (TextUtils.isEmpty(account)) {
                        Toast.makeText(getActivity(), R.string.account_is_null, Toast.LENGTH_SHORT).show();
                        changedDeviceAccountDialog.requestInputAccountFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(getActivity(), R.string.password_is_null, Toast.LENGTH_SHORT).show();
                        changedDeviceAccountDialog.requestInputPasswordFocus();
                        return;
                    }
                    showProgressDialog();
                    //验证通过
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("device_id", deviceId);
                    // The request and changedAccountPassword below both get trimmed values.
                    params.put("local_user", account.trim());
                    params.put("local_pwd", password.trim());
                    // The screen's activity, kept for the reply: the fragment may have left it by then.
                    final Activity activity = getActivity();
                    // The request runs off the UI thread; account and password are captured as
                    // finals before the dialog is cleared and dismissed.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Gives this worker thread a Looper, which Toast.makeText needs on a
                            // thread other than the UI thread; Looper.loop() below then keeps the
                            // thread alive.
                            Looper.prepare();
                            // The player id is read before clear() runs on the dialog below.
                            final int changedID = changedDeviceAccountDialog.getID();
                            // Sends device_id, local_user and local_pwd; both callbacks post the
                            // dismissal of the progress dialog to the saved activity's UI thread.
                            HttpInferaceFactory.getPostResponse("https://www.device-service.example/as/device/checkDeviceLocalUserPwd", params, new HttpInferaceFactory.postCallBack() {

                                @Override
                                public void responseSuccess(String response) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                        }
                                    });
                                    // An empty reply counts as a failure.
                                    if (TextUtils.isEmpty(response)) {
                                        Toast.makeText(activity, R.string.operateFaile, Toast.LENGTH_SHORT).show();
                                    } else {
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            if (json != null) {
                                                // Code 0 means the credentials were accepted, and
                                                // the grid gets the trimmed values for the player
                                                // saved in changedID. Any other code shows the
                                                // server's msg text.
                                                if (json.optInt("code") == 0) {
                                                    //验证成功
                                                    if (scview != null) {
                                                        scview.changedAccountPassword(changedID, account.trim(), password.trim());
                                                    }
                                                    Toast.makeText(activity, R.string.action_success, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    //验证失败
                                                    String msg = json.optString("msg");
                                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(activity, R.string.operateFaile, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                @Override
                                public void responseError(int errorCode) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                        }
                                    });
                                    Toast.makeText(activity, R.string.operateFaile, Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Clears the dialog's inputs after getPostResponse has returned.
                            changedDeviceAccountDialog.clear();
                            // The looper runs on while the toast above shows, then quits and the
                            // thread ends.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Looper.myLooper().quit();
                                }
                            }, 3500);
                            // Blocks this thread, handling queued messages until the quit posted
                            // 3500 ms earlier runs.
                            Looper.loop();
                        }
                    }).start();
                    // Dismissed on the UI thread at once, while the request is still running.
                    changedDeviceAccountDialog.dismiss();
                }
                break;
            case R.id.video_prew:
                // Record toggle: a recordAction result of 0 shows the active record icon, anything
                // else the idle icon. Taps within 1000 ms of the last accepted record or snapshot
                // tap are dropped.
                if (scview != null&&scview.isChoosePlaying()) {// 录像
                    long cTime = Calendar.getInstance().getTimeInMillis();
                    if (cTime -lastTime > 1000) {
                        lastTime = cTime;
                        int re = scview.recordAction();
                        if (re == 0) {
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                        } else {
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                        }
                    }
                }
                break;
            case R.id.screen_prew:// 截屏拍照
                // Takes a snapshot of the selected screen, using the same 1000 ms guard as
                // recording.
                if (scview != null&&scview.isChoosePlaying()) {
                    long cTime = Calendar.getInstance().getTimeInMillis();
                    if (cTime -lastTime > 1000) {
                        lastTime = cTime;
                        scview.takePhoto();
                    }
                }
                break;
            case R.id.ptz_prew:// 云台
                // PTZ is passed to the grid without checking that the selected screen is playing.
                if (scview != null)
                    scview.ptzAction();
                break;
            case R.id.close_prew:// 关闭当前预览
                // After the selected screen closes, the close-all button reads "close all" if any
                // screen still plays and "reconnection" if none does. The mute and record icons go
                // back to idle because the closed stream held those states.
                if (scview != null) {
                    scview.closeChooseScreen();
                    if(scview.isPlaying()){
                        closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                        closeAllPrew.setText(getString(R.string.close_all));
                    }else{
                        closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                        closeAllPrew.setText(getString(R.string.reconnection));
                    }
                    mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                    videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                }
                break;
            case R.id.close_all_prew:// 关闭所有预览
                // Works as a toggle: with anything playing it closes all and becomes
                // "reconnection"; otherwise it reconnects and becomes "close all".
                if (scview != null) {
                    if (scview.isPlaying()) {
                        scview.closeAllScreen();
                        closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                        closeAllPrew.setText(getString(R.string.reconnection));
                        mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                        videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                    } else {
                        scview.reConnect();
                        closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                        closeAllPrew.setText(getString(R.string.close_all));
                    }
                }

                break;
            case R.id.mute_prew:// 是否静音
                // Sound toggle on the selected screen: a voiceAction result of 0 shows
                // icon_index_mute3x, anything else btn_mute3x.
                if (scview != null&&scview.isChoosePlaying()) {
                    int r = scview.voiceAction();
                    if (r == 0) {
                        mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_mute3x), null, null);
                    } else {
                        mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the button for num, clears the other three and switches the grid. A value other
     * than 1, 4, 9 or 16 changes nothing.
     */
    private void screenTextNum(int num) {
        switch (num) {
            case 1:
                oneScreen.setBackgroundResource(R.drawable.bg_shap);
                fourScreen.setBackgroundResource(R.color.transparent);
                nineScreen.setBackgroundResource(R.color.transparent);
                sixteenScreen.setBackgroundResource(R.color.transparent);
                if (scview != null)
                    scview.switchScreen(1);
                break;
            case 4:
                oneScreen.setBackgroundResource(R.color.transparent);
                fourScreen.setBackgroundResource(R.drawable.bg_shap);
                nineScreen.setBackgroundResource(R.color.transparent);
                sixteenScreen.setBackgroundResource(R.color.transparent);
                if (scview != null)
                    scview.switchScreen(4);
                break;
            case 9:
                oneScreen.setBackgroundResource(R.color.transparent);
                fourScreen.setBackgroundResource(R.color.transparent);
                nineScreen.setBackgroundResource(R.drawable.bg_shap);
                sixteenScreen.setBackgroundResource(R.color.transparent);
                if (scview != null)
                    scview.switchScreen(9);
                break;
            case 16:
                oneScreen.setBackgroundResource(R.color.transparent);
                fourScreen.setBackgroundResource(R.color.transparent);
                nineScreen.setBackgroundResource(R.color.transparent);
                sixteenScreen.setBackgroundResource(R.drawable.bg_shap);
                if (scview != null)
                    scview.switchScreen(16);
                break;
        }
    }

    /**
     * Builds the quality popup from the selected screen's config, hiding the options the config
     * does not offer, shows it above the quality button and wires each option to a stream change.
     */
    private void showResolution() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_resolution, null);
        if (lp != null) {
            // Popup items take the toolbar button width from lp and a fixed 40 dp height.
            LinearLayout.LayoutParams vmlp = new LinearLayout.LayoutParams(lp);
            vmlp.height = (int) MyUtils.dp2px(getActivity(), 40);
            contentView.findViewById(R.id.bd_resolution).setLayoutParams(vmlp);
            contentView.findViewById(R.id.hd_resolution).setLayoutParams(vmlp);
            contentView.findViewById(R.id.flu_resolution).setLayoutParams(vmlp);
        }
        if (scview != null) {
            PlayerConfig pc = scview.getPlayerConfig();
            LogUtil.debugLog("prewvideo##showResolution config = %s",String.valueOf(pc));
            if (pc != null) {
                // A direct config is overwritten here with bd = 1, hd = 1 and fluency = 0, so it
                // always offers HD and BD and never fluency. This changes the config object the
                // grid returned.
                if(pc.isDirect()){
                    pc.setBd(1);
                    pc.setHd(1);
                    pc.setFluency(0);
                }
                // With no stream on offer, no popup is shown and the button is no longer highlighted.
                if(pc.getBd() + pc.getHd() + pc.getFluency()==0) {
                    flunt.setBackgroundResource(R.color.transparent);
                    return;
                }
                // Each option whose count is 0 is hidden; bd = 1, hd = 0, fluency = 1 leaves the
                // BD and fluency items.
                if (pc.getFluency() == 0) {
                    contentView.findViewById(R.id.flu_resolution).setVisibility(View.GONE);
                }
                if (pc.getBd() == 0) {
                    contentView.findViewById(R.id.bd_resolution).setVisibility(View.GONE);
                }
                if (pc.getHd() == 0) {
                    contentView.findViewById(R.id.hd_resolution).setVisibility(View.GONE);
                }
            }
        }
        // The popup is focusable; the empty ColorDrawable background lets a touch outside it or
        // the back key dismiss it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] location = new int[2];
        // The popup's top-left is put three button heights above the quality button's top, for
        // example a button at y = 1800 px that is 120 px high puts it at y = 1440 px.
        int popupHeight = flunt.getMeasuredHeight();
        flunt.getLocationOnScreen(location);
        popupWindow.showAtLocation(flunt, Gravity.NO_GRAVITY, location[0], location[1] - popupHeight * 3);
        // Every dismissal, by choice or by outside touch, removes the highlight set when the popup
        // opened.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                flunt.setBackgroundResource(R.color.transparent);
            }
        });
        // HD is stream 0, BD 1 and fluency 2, the same numbers stream2SetText maps to labels. A
        // running recording is toggled off before the switch.
        contentView.findViewById(R.id.hd_resolution).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (scview != null&&scview.isChoosePlaying()) {
                    if(scview.isRecording()){
                        int re = scview.recordAction();
                        if (re == 0) {
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                        } else {
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                        }
                    }
                    // A direct config goes through switchStream and returns before the label
                    // changes; the label then follows stream2SetText calls from the grid.
                    if(scview.getPlayerConfig()!=null&&scview.getPlayerConfig().isDirect()){
                        switchStream(0);
                        return;
                    }
                    scview.changedStream(0);
                }
                // When nothing is playing, the label still changes though no stream was switched.
                flunt.setText(R.string.hd_text);
                flunt.setBackgroundResource(R.color.transparent);
            }
        });
        contentView.findViewById(R.id.bd_resolution).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (scview != null&&scview.isChoosePlaying()) {
                    if(scview.isRecording()){
                        int re = scview.recordAction();
                        if (re == 0) {
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                        } else {
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                        }
                    }
                    if(scview.getPlayerConfig()!=null&&scview.getPlayerConfig().isDirect()){
                        switchStream(1);
                        return;
                    }
                    scview.changedStream(1);
                }
                flunt.setText(R.string.bd_text);
                flunt.setBackgroundResource(R.color.transparent);
            }
        });
        contentView.findViewById(R.id.flu_resolution).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (scview != null&&scview.isChoosePlaying()) {
                    if(scview.isRecording()){
                        int re = scview.recordAction();
                        if (re == 0) {
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                        } else {
                            videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                        }
                    }
                    if(scview.getPlayerConfig()!=null&&scview.getPlayerConfig().isDirect()){
                        switchStream(2);
                        return;
                    }
                    scview.changedStream(2);
                }
                flunt.setText(R.string.fluency_tv);
                flunt.setBackgroundResource(R.color.transparent);
            }
        });
    }

    /**
     * Stops a running recording, updates the record icon from the recordAction result, then asks
     * the grid for a direct stream change. It does nothing unless the selected screen is playing.
     */
    private void switchStream(int stream){
        if (scview != null&&scview.isChoosePlaying()) {
            if(scview.isRecording()){
                int re = scview.recordAction();
                if (re == 0) {
                    videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                } else {
                    videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                }
            }
            scview.directChangeStream(stream);
        }
    }
    /**
     * Runs when another screen is selected: the mute icon, the record icon and the quality label
     * are set from that screen's state. The isAdded check keeps getResources from being called on
     * a detached fragment.
     */
    @Override
    public void chooseScreenChanged(int stream) {
        if (isAdded() && scview != null) {
            if (scview.isOpeningVoice()) {
                mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_mute3x), null, null);
            } else {
                mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
            }
            if (scview.isRecording())
                videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
            else
                videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
            stream2SetText(stream);
        }

    }

    /**
     * The grid changed its layout on its own, so the highlight and the quality label are synced to
     * it.
     */
    @Override
    public void screenNumberChanged(final int number) {
        if (isAdded()) {
            screenTextNum(number);
            LogUtil.debugLog("prewvideofg##screenNumberChanged stream = %d ;"+scview.getStream());
            stream2SetText(scview.getStream());
        }
    }

    /**
     * If some screen still plays, the button stays "close all"; if none does, it offers
     * reconnection and the mute and record icons go back to idle.
     */
    @Override
    public void playFaild() {
        if (scview != null&&isAdded()) {
            if (scview.isPlaying()) {
                closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                closeAllPrew.setText(getString(R.string.close_all));
            } else {
                closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                closeAllPrew.setText(getString(R.string.reconnection));
                mutePrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                videoPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
            }
        }
    }

    /**
     * When nothing plays, the button offers reconnection only if the grid says reconnecting is
     * possible, and reads "close all" otherwise. While playing, it always reads "close all".
     */
    @Override
    public void reConnectStatus(boolean isCanReConnect) {
        if (isAdded()){
            if (scview!=null&&!scview.isPlaying()){
                if (!isCanReConnect){
                    closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                    closeAllPrew.setText(getString(R.string.close_all));
                }else{
                    closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                    closeAllPrew.setText(getString(R.string.reconnection));
                }
            }else {
                closeAllPrew.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                closeAllPrew.setText(getString(R.string.close_all));
            }
        }
    }

    /**
     * The activity is started from this fragment so its result comes back to onActivityResult
     * here; a null intent or a detached fragment is ignored.
     */
    @Override
    public void clickAddView(Intent intent, int requestCode) {
        if (intent != null&&isAdded())
            startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK is handled. The ChooseItem list sits under "devices"
        // inside a bundle extra that is also keyed "devices", and an empty list starts nothing.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Bundle d = data.getBundleExtra("devices");
            if (d != null) {
                List<ChooseItem> list = (List<ChooseItem>) d.getSerializable("devices");
                if (list.size() > 0) {
                    for(int i=0;i<list.size();i++){
                        System.out.println("result modle is :::"+String.valueOf(list.get(i)));
                    }
                    startVideo(list);
                }
            }
        }
    }

    /**
     * 0 shows HD, 1 BD and 2 fluency; any other value, including a -1 default, leaves the label as
     * it is.
     */
    private void stream2SetText(int stream) {
        LogUtil.debugLog("prewvideo deviceplayer##changedstr 111 stream = %d",stream);
        if (flunt != null) {
            LogUtil.debugLog("prewvideo deviceplayer##changedstr 222 stream = %d",stream);
            switch (stream) {
                case 0:
                    flunt.setText(R.string.hd_text);
                    break;
                case 1:
                    flunt.setText(R.string.bd_text);
                    break;
                case 2:
                    flunt.setText(R.string.fluency_tv);
                    break;
            }
        }
    }

    /**
     * Handles two intent actions: a player status report, which may carry a new stream id, and a
     * request to show the device credentials dialog.
     */
    @Override
    public void action(Intent intent) {
        if (intent != null) {
            String actionStr = intent.getAction();
            if ("longse.action.PreviewActivity".equals(actionStr)) {
                LogUtil.debugLog("PrewVideo##onReceive intent = " + intent.toString());
                int result = intent.getIntExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult", -1);
                int deviceplayeraction = intent.getIntExtra("deviceplayeraction", -1);
                // Only action 4 with result 0 updates the label; a missing extra reads as -1 and
                // is skipped.
                if (deviceplayeraction == 4) {
                    if (result == 0) {
                        int stream = intent.getIntExtra("longse.frame.screenview.streamidkey", -1);
                        LogUtil.debugLog("prewvideo deviceplayer##changedstr 000 stream = %d",stream);
                        stream2SetText(stream);
                    }
                }
            } else if ("longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG".equals(actionStr)) {
                // 重置设备密码对话框
                if(scview!=null)scview.closeAllScreen();
                // All screens were closed above for every intent of this action, whatever its
                // player_action code turns out to be.
                int ID = intent.getIntExtra("player_id", -1);
                String deviceId = intent.getStringExtra("player_deviceid");
                String deviceName = intent.getStringExtra("player_devicename");
                int action = intent.getIntExtra("player_action", -1);
                // Only code 10022 is handled. In device mode the user gets a toast and the host
                // activity finishes. In main mode the dialog is created once, reused afterwards,
                // and shown only if it is not already showing.
                if (action == 10022) {
                    if (info != null) {
                        ToastUtils.ToastMessage(getActivity(), getString(R.string.username_error));
                        if (getActivity() != null)
                            getActivity().finish();
                    } else {
                        if (changedDeviceAccountDialog == null) {
                            changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(getActivity());
                            changedDeviceAccountDialog.setCompleteOnClickListener(this);
                        }
                        if (!changedDeviceAccountDialog.isShowing()) {
                            changedDeviceAccountDialog.setTitle(getString(R.string.changed_account_dialog, deviceName, deviceId));
                            changedDeviceAccountDialog.setID(ID);
                            changedDeviceAccountDialog.setDeviceId(deviceId);
                            changedDeviceAccountDialog.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * The three action names that action(String, Intent, BroadcastReceiver) below tells apart; a
     * fresh list is built on each call.
     */
    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.freeip.loginaction");
        actions.add("com.longse.freeip.closeplayer");
        actions.add("com.longse.freeip.action.quitapp");
        return actions;
    }

    /**
     * quitapp closes all screens and frees the grid's resources. closeplayer closes all screens.
     * For either of the other two actions, a result key of 200 in main mode reloads the local
     * content, so a login with result 200 refills the grid.
     */
    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        if("com.longse.freeip.action.quitapp".equals(action)){
            scview.closeAllScreen();
            scview.clearResource();
        }else {
            if("com.longse.freeip.closeplayer".equals(action))
            scview.closeAllScreen();
            if(intent.getIntExtra("com.longse.freeipresultKey",-1)==200) {
                if (info == null) {
                    //进行本地播放
                    if (scview != null) {
                        scview.readLocalContentData();
                    }
                }
            }
        }
    }

    /**
     * Each showing closes any running screens and puts the grid back into preview mode with the
     * no-support toast off.
     */
    @Override
    public void onShow() {
        super.onShow();
        scview.closeAllScreen();
        scview.setShowNoSupportToast(false);
        scview.setPreView(true);
    }

    @Override
    public void onHide() {
        super.onHide();
        scview.closeAllScreen();
        if(handler!=null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only while still hidden: a showing within the second keeps preview mode on.
                    if (isHidden()) {
                        scview.setShowNoSupportToast(false);
                        scview.setPreView(false);
                    }
                }
            },1000);
        }
    }

    /**
     * Stops all streams and leaves the grid out of preview mode when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scview!=null){
            scview.closeAllScreen();
            scview.setShowNoSupportToast(false);
            scview.setPreView(false);
        }
    }

    /**
     * With auto-rotate on (setting value 1), portrait shows the title and toolbar and landscape
     * gives the grid the full screen, after which hvChanged re-lays out the grid. With auto-rotate
     * off, the portrait chrome is always restored and hvChanged is not called.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            int screenchange = Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            LogUtil.e("screenchangescreenchange==", String.valueOf(screenchange));
            if (screenchange == 1) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                    titleView.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                    LinearLayout group = (LinearLayout) scroller.getChildAt(0);
                    // Portrait resets every toolbar child to 70 dp wide, replacing the width / 5
                    // set in initView.
                    for (int i = 0; i < group.getChildCount(); i++) {
                        View child = group.getChildAt(i);
                        if (child != null) {
                            ViewGroup.MarginLayoutParams vm = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                            if (vm != null) {
                                vm.width = (int) MyUtils.dp2px(getActivity(), 70);
                                child.setLayoutParams(vm);
                            }
                        }
                    }
                    if (scview != null) {
                        LinearLayout.MarginLayoutParams lp = (LinearLayout.MarginLayoutParams) scview.getLayoutParams();
                        // Height 0 with a 48 dp top margin is the portrait grid geometry;
                        // landscape uses MATCH_PARENT and no margins.
                        lp.height = 0;
                        lp.setMargins(0, DensityUtils.dp2px(getActivity(), 48), 0, 0);
                        scview.setLayoutParams(lp);
                    }
                }
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                    titleView.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);

                    if (scview != null) {
                        LinearLayout.MarginLayoutParams lp = (LinearLayout.MarginLayoutParams) scview.getLayoutParams();
                        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                        lp.setMargins(0, 0, 0, 0);
                        scview.setLayoutParams(lp);
                    }
                }
                // Called after the new layout params are set, so the grid rearranges for the new
                // orientation.
                if (scview != null)
                    scview.hvChanged();
            } else {
                // Auto-rotate off: the title, toolbar and portrait margins come back whatever the
                // orientation, and the toolbar widths are left unchanged.
                titleView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                if (scview != null) {
                    LinearLayout.MarginLayoutParams lp = (LinearLayout.MarginLayoutParams) scview.getLayoutParams();
                    lp.height = 0;
                    lp.setMargins(0, DensityUtils.dp2px(getActivity(), 48), 0, 0);
                    scview.setLayoutParams(lp);
                }
            }

        } catch (Settings.SettingNotFoundException e) {
            // Without the setting, the orientation is handled as if auto-rotate were on, hvChanged
            // included.
            e.printStackTrace();
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                titleView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                LinearLayout group = (LinearLayout) scroller.getChildAt(0);
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    if (child != null) {
                        ViewGroup.MarginLayoutParams vm = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                        if (vm != null) {
                            vm.width = (int) MyUtils.dp2px(getActivity(), 70);
                            child.setLayoutParams(vm);
                        }
                    }
                }
                if (scview != null) {
                    LinearLayout.MarginLayoutParams lp = (LinearLayout.MarginLayoutParams) scview.getLayoutParams();
                    lp.height = 0;
                    lp.setMargins(0, DensityUtils.dp2px(getActivity(), 48), 0, 0);
                    scview.setLayoutParams(lp);
                }
            }
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                titleView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);

                if (scview != null) {
                    LinearLayout.MarginLayoutParams lp = (LinearLayout.MarginLayoutParams) scview.getLayoutParams();
                    lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    lp.setMargins(0, 0, 0, 0);
                    scview.setLayoutParams(lp);
                }
            }

            if (scview != null)
                scview.hvChanged();

        }

    }

    /**
     * 搜索局域网设备
     */
    private List<LocalDevice> searchLocalDevices(){
        // searchs is emptied on every call. In device mode that empty list is returned; in main
        // mode a new list parsed from the native device report is returned, and searchs is left
        // empty.
        searchs.clear();
        if (info!=null){
            return searchs;
        }else{
            System.out.println("5555555555555555555.............");
            List<LocalDevice> devices = new ArrayList<>();
            System.out.println("777777777777777777777777777");
            // An empty report from the native layer gives an empty list without parsing.
            String deviceDetail = NativeMediaPlayer.JniGetLocalDevices();
            if (!TextUtils.isEmpty(deviceDetail)){
                System.out.println("6666666666deviceDetail is "+deviceDetail);
                devices = asyncDevice(deviceDetail);
            }
            return devices;
        }
    }

    /**
     * 解析设备列表
     * @param deviceDetail 设备详情
     */
    protected List<LocalDevice> asyncDevice(String deviceDetail) {
        // Expects a JSON object with a "devices" array and parses each element with
        // LocalDevice.parse, skipping null results. On any exception the devices parsed so far are
        // returned, so three entries that fail on the third give two devices.
        List<LocalDevice> search = new ArrayList<LocalDevice>();
        try {
            JSONObject json = new JSONObject(deviceDetail);
            JSONArray array = json.getJSONArray("devices");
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

}
