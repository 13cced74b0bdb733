/*
 * Runs the playback screen: a grid of player screens, a toolbar of buttons that act on the
 * selected screen, and a time scale panel that shows and seeks recorded time. The fragment listens
 * to the grid's callbacks for screen selection, play time, record-time results, failures and
 * reconnect status. It keeps the button icons and the scale panel in step with whichever screen is
 * selected. When started with an "sndevice" argument it restores the grid layout, page, position
 * and player configs that its back button saved in StringCache, then reconnects to that one
 * device. Scale-panel drags and date picks become seek requests on the grid, and show, hide,
 * destroy and broadcast events close the screens and toggle preview mode.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseFragment;
import com.xc.hdscreen.novicamkit.bean.ChooseItem;
import com.xc.hdscreen.novicamkit.bean.EqupInfo;
import com.xc.hdscreen.novicamkit.bean.TVideoFile;
import com.xc.hdscreen.novicamkit.net.HttpInferaceFactory;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;
import com.xc.hdscreen.novicamkit.ui.activity.SNLoginActivity;
import com.xc.hdscreen.novicamkit.ui.player.DevicePlayer;
import com.xc.hdscreen.novicamkit.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.novicamkit.ui.player.PlayerConfig;
import com.xc.hdscreen.novicamkit.ui.views.ChangedDeviceAccoutInfoDialog;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.DensityUtils;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;
import com.xc.hdscreen.view.MyHorizontalScrollView;
import com.xc.hdscreen.view.ScalePanel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the toolbar and the account dialog, and as the grid's
 * screen-change and playback listener. It is also the scale panel's value listener, so every UI
 * event of the screen arrives at one of its overrides.
 */
public class PlaybackFragment extends BaseFragment implements View.OnClickListener, FrameLayoutScreenView.ChooseScreenChangedListener, DevicePlayer.PlaybackListener, ScalePanel.OnValueChangeListener {
    /**
     * Record-file lists keyed by screen ID, filled by queryRecordTimeResult; in this class only
     * its size is read back, for logging.
     */
    private Map<Integer, List<TVideoFile>> recordTimes = new HashMap<>();
    /**
     * Created lazily by action(Intent) on the first account-error broadcast; its complete button
     * is routed to the R.id.complete case of onClick.
     */
    private ChangedDeviceAccoutInfoDialog changedDeviceAccountDialog;
    private ScalePanel scalePanel;
    private TextView videoPlayback, screenPlayback, mutePlayback, switchPlayback, closePlayback, closeAllPlayback;
    private FrameLayoutScreenView scview;
    private boolean isVrBack = false;
    private LinearLayout bottomView;
    private TitleView playbackTitle;
    /**
     * One LayoutParams object shared by all six toolbar buttons, so a change to it resizes all of
     * them together.
     */
    private ViewGroup.LayoutParams lp;
    /**
     * Screen size in pixels, captured in onCreateView before initView runs, because initView
     * derives the button width from it.
     */
    private int width;
    private int height;
    /**
     * The device passed as "sndevice". Non-null means single-device mode: the back button changes,
     * models below 2000 cannot switch layout, an account error finishes the activity instead of
     * opening the dialog, and local content is not reloaded on broadcast.
     */
    private EqupInfo info;
    /**
     * Debounce timestamp shared by the record and snapshot buttons. Example: a record press
     * accepted at 5000 ms followed by a snapshot press at 5800 ms gives a difference of 800, which
     * is not over 1000, so the snapshot is ignored.
     */
    private long lastTime = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root the inflated root view's own layout_* attributes are not applied; the
        // fragment's container attaches the view afterwards.
        View v = inflater.inflate(R.layout.fragment_playback_layout, null);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // Must run before initView, which divides this width by five to size the buttons.
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        playbackTitle = (TitleView) v.findViewById(R.id.playback_title);
        playbackTitle.setTitle(R.string.prew_video);
        playbackTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        playbackTitle.setRightImg(R.drawable.icon_index_help_3x);

        playbackTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity ac = getActivity();
                if (ac != null && ac instanceof MainActivity) {
                    MainActivity main = (MainActivity) ac;
                    main.openMenu();
                }
            }
        });

        // initView looks up the title again and replaces the title text, right image and left
        // listener set above, so the playback title and the date icon are what actually show.
        initView(v);

        // The fragment is registered for grid callbacks before any restore or reconnect below, so
        // callbacks from those calls reach it.
        scview.setChooseScreenChangedListener(this);
        scview.setNativeHandler();
        scview.setShowNoSupportToast(false);
        // Preview mode is on while this fragment is shown; onHide and onDestroy turn it off, and
        // onShow turns it back on.
        scview.setPreView(true);
        scview.setAddImgResourceType(2, this);
        // Without arguments the grid keeps its default setup and nothing is reconnected here.
        Bundle args = getArguments();
        if (args != null) {
            info = (EqupInfo) args.getSerializable("sndevice");
            // Each cached value falls back to -1 when it is absent; these are the keys the back
            // button below saves, so a later creation restores that state.
            int page = StringCache.getInstance().getBusinessDate("mpage") != null ? (Integer) StringCache.getInstance().getBusinessDate("mpage") : -1;
            Map<Integer, PlayerConfig> configs = (Map<Integer, PlayerConfig>) StringCache.getInstance().getBusinessDate("configsplay");
            int mScreenPosition = StringCache.getInstance().getBusinessDate("mScreenPosition") != null ? (Integer) StringCache.getInstance().getBusinessDate("mScreenPosition") : -1;
            int screenNum = StringCache.getInstance().getBusinessDate("mscreenNum") != null ? (Integer) StringCache.getInstance().getBusinessDate("mscreenNum") : -1;
            if (StringCache.getInstance().getBusinessDate("configsplay") != null) {
                configs = (Map<Integer, PlayerConfig>) StringCache.getInstance().getBusinessDate("configsplay");
            }
            // Single-device mode: the title shows the device ID, and the left button becomes a
            // back button in place of the menu opener.
            if (info != null) {
                playbackTitle.setTitle(info.getEqupId());
                playbackTitle.setTitleLeftDrawable(R.drawable.icon_back_3x);
                playbackTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity ac = getActivity();
                        final SNLoginActivity main = (SNLoginActivity) ac;
                        // Devices of type "IPC_5" go back to the "vr_fg_tag" fragment without
                        // saving grid state; every other type saves the grid state and then shows
                        // "preview_fg_tag".
                        if ("IPC_5".equals(info.getDeviceDetatilType())) {
                            if (scview != null) {
                                scview.closeAllScreen();
                            }
                            // handler is assigned when the fragment is constructed and is not
                            // cleared anywhere in this class, so the 300 ms delayed switch is the
                            // path taken.
                            if (handler != null) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        main.showFg("vr_fg_tag");
                                    }
                                }, 300);
                            } else {
                                main.showFg("vr_fg_tag");
                            }
                        } else {
                            if (scview != null) {
                                scview.closeAllScreen();
                                scview.setShowNoSupportToast(false);
                                scview.setPreView(false);
                            }
                            if (ac != null && ac instanceof SNLoginActivity) {
                                if (scview != null) {
                                    // Saves the same four keys that onCreateView reads, so the
                                    // next creation with a device restores this selected position,
                                    // screen count, page and player configs.
                                    StringCache.getInstance().saveBusinessDate("mScreenPosition", scview.getmScreenPosition());
                                    StringCache.getInstance().saveBusinessDate("mscreenNum", scview.getScreenSize());
                                    StringCache.getInstance().saveBusinessDate("mpage", scview.getmPage());
                                    StringCache.getInstance().saveBusinessDate("configsplay", scview.getmPlayerConfigs());
                                }
                                if (handler != null) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            main.showFg("preview_fg_tag");
                                        }
                                    }, 300);
                                } else {
                                    main.showFg("preview_fg_tag");
                                }
                            }
                        }
                    }
                });
                // A model string that is not a number throws here and is caught, so screenNum
                // keeps its restored value.
                try {
                    if (Integer.parseInt(info.getEquoModle()) < 2000) {
                        // Example: model "1080" parses below 2000, which forces a single screen;
                        // model "2100" keeps the restored count.
                        screenNum = 1;
                        scview.switchScreen(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only 1 or 4 screens are accepted. Any other value, including the -1 default when
                // nothing was cached, falls back to a 4-screen grid.
                if (screenNum == 1 || screenNum == 4) {
                    scview.switchScreen(screenNum);
                } else {
                    scview.switchScreen(4);
                }
                // Only positive values are applied; 0 and -1 leave the grid's own page and
                // position.
                if (page > 0) {
                    scview.setmPage(page);
                }
                if (mScreenPosition > 0) {
                    scview.setmScreenPosition(mScreenPosition);
                }
                // The device, then either the saved configs or snMode, must be set before
                // reConnect so that the reconnect uses them.
                scview.setInfo(info);
                if (configs != null) {
                    scview.setmPlayerConfigs(configs);
                } else {
                    scview.snMode();
                }


                scview.reConnect();
            }
        }
        return v;
    }

    @Override
    public boolean shouldScreenChangeListener() {
        return false;
    }

    /**
     * Arrow visibility saved by onScrollUp and restored by the next onScrollDown. isFirst makes
     * the first onScrollDown just show the right arrow instead.
     */
    private boolean leftArrow = false, rightArrow = false;
    private boolean isFirst = true;


    /**
     * Looks up the toolbar, scale panel, grid and scroller, sizes the six buttons and wires every
     * listener; onCreateView calls it before touching scview.
     */
    private void initView(View v) {
        playbackTitle = (TitleView) v.findViewById(R.id.playback_title);
        playbackTitle.setTitle(R.string.playback);
        playbackTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        playbackTitle.setRightImg(R.drawable.icon_date3x);

        playbackTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity ac = getActivity();
                if (ac != null && ac instanceof MainActivity) {
                    MainActivity main = (MainActivity) ac;
                    main.openMenu();
                }
            }
        });
        // The date icon opens a picker preset to today's date, not to the player's date; the
        // chosen date goes to dateListener.
        playbackTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                MyDatePickerDialog dataDialog = new MyDatePickerDialog(getActivity(), dateListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dataDialog.show();
            }
        });
        scalePanel = (ScalePanel) v.findViewById(R.id.scalePanel);
        videoPlayback = (TextView) v.findViewById(R.id.video_playback);
        screenPlayback = (TextView) v.findViewById(R.id.screen_playback);
        mutePlayback = (TextView) v.findViewById(R.id.mute_playback);
        switchPlayback = (TextView) v.findViewById(R.id.switch_playback);
        closePlayback = (TextView) v.findViewById(R.id.close_playback);
        closeAllPlayback = (TextView) v.findViewById(R.id.close_all_playback);
        scview = (FrameLayoutScreenView) v.findViewById(R.id.back_screen_layout);
        bottomView = (LinearLayout) v.findViewById(R.id.bottom_view);
        final MyHorizontalScrollView scroller = (MyHorizontalScrollView) v.findViewById(R.id.scroller);
        scalePanel.setValueChangeListener(this);
        lp = videoPlayback.getLayoutParams();
        LogUtil.e("screen=====width", String.valueOf(width));
        // Each button gets a fifth of the screen width, so the six together are wider than the
        // screen and sit in a horizontal scroller. Example: width 1080 gives 216 px per button and
        // 1296 px in total.
        lp.width = width / 5;
        videoPlayback.setLayoutParams(lp);
        screenPlayback.setLayoutParams(lp);
        mutePlayback.setLayoutParams(lp);
        switchPlayback.setLayoutParams(lp);
        closePlayback.setLayoutParams(lp);
        closeAllPlayback.setLayoutParams(lp);
        videoPlayback.setOnClickListener(this);
        screenPlayback.setOnClickListener(this);
        mutePlayback.setOnClickListener(this);
        switchPlayback.setOnClickListener(this);
        closePlayback.setOnClickListener(this);
        closeAllPlayback.setOnClickListener(this);


        // The arrows are siblings of the scroller, found through its parent. They hide at either
        // scroll end and reappear when the scroll moves away from that end.
        scroller.setScrollStateListener(new MyHorizontalScrollView.IScrollStateListener() {
            @Override
            public void onScrollMostRight() {
                ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollMostLeft() {
                ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollFromMostLeft() {
                ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollFromMostRight() {
                ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollDown() {
                // The first onScrollDown only reveals the right arrow, because the flags have not
                // been saved yet.
                if (isFirst) {
                    ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    isFirst = false;
                } else {
                    if (leftArrow) {
                        ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.VISIBLE);
                    } else {
                        ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                    }
                    if (rightArrow) {
                        ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.VISIBLE);
                    } else {
                        ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onScrollUp() {
                // Saves whether each arrow was visible, then hides both; onScrollDown shows them
                // again from these saved flags.
                leftArrow = ((View) scroller.getParent()).findViewById(R.id.navigation_left).getVisibility() == View.VISIBLE;
                rightArrow = ((View) scroller.getParent()).findViewById(R.id.navigation_right).getVisibility() == View.VISIBLE;
                ((View) scroller.getParent()).findViewById(R.id.navigation_left).setVisibility(View.INVISIBLE);
                ((View) scroller.getParent()).findViewById(R.id.navigation_right).setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Handles the toolbar buttons and the account dialog's complete button, which is
        // registered with this listener in action(Intent).
        switch (view.getId()) {
            case R.id.complete:
                // The complete view's tag is read as the device ID string; with no tag the press
                // does nothing.
                if (view.getTag() != null) {
                    final String deviceId = (String) view.getTag();
                    final String account = changedDeviceAccountDialog.getInputAccount();
                    final String password = changedDeviceAccountDialog.getInputPassword();
                    // An empty account or password shows a toast, focuses that field and breaks
                    // out, leaving the dialog open.
                    if (TextUtils.isEmpty(account)) {
                        Toast.makeText(getActivity(), R.string.account_is_null, Toast.LENGTH_SHORT).show();
                        changedDeviceAccountDialog.requestInputAccountFocus();
                        break;
                    }
                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(getActivity(), R.string.password_is_null, Toast.LENGTH_SHORT).show();
                        changedDeviceAccountDialog.requestInputPasswordFocus();
                        break;
                    }
                    // Both callbacks below dismiss this progress dialog on the UI thread.
                    showProgressDialog();
                    final Map<String, String> params = new HashMap<>();
                    params.put("device_id", deviceId);
                    // The server and changedAccountPassword later both receive trimmed credentials.
                    params.put("local_user", account.trim());
                    params.put("local_pwd", password.trim());
                    // The screen's activity, kept for the reply: the fragment may have left it by then.
                    final Activity activity = getActivity();
                    // Looper.prepare gives this worker thread a Looper, which Toast.makeText needs
                    // on the thread that calls it. Looper.loop at the end keeps the thread
                    // processing messages while the toast shows, until the looper quits.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            // The screen ID is read before the request, so a successful reply
                            // updates the screen the dialog was opened for.
                            final int changedID = changedDeviceAccountDialog.getID();
                            HttpInferaceFactory.getPostResponse("https://www.device-service.example/as/device/checkDeviceLocalUserPwd", params, new HttpInferaceFactory.postCallBack() {
                                @Override
                                public void responseSuccess(String response) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                        }
                                    });
                                    if (TextUtils.isEmpty(response)) {
                                        Toast.makeText(activity, R.string.operateFaile, Toast.LENGTH_SHORT).show();
                                    } else {
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            if (json != null) {
                                                // Code 0 updates that screen's stored credentials
                                                // and shows success; any other code shows the
                                                // server's "msg" text as the toast.
                                                if (json.optInt("code") == 0) {
                                                    if (scview != null)
                                                        scview.changedAccountPassword(changedID, account.trim(), password.trim());
                                                    Toast.makeText(activity, R.string.action_success, Toast.LENGTH_SHORT).show();
                                                } else {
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
                            // The dialog's inputs are cleared right after the request call
                            // returns.
                            changedDeviceAccountDialog.clear();
                            // This Handler is bound to the worker's own looper and quits it after
                            // 3500 ms. That ends Looper.loop below, and with it the thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Looper.myLooper().quit();
                                }
                            }, 3500);
                            Looper.loop();
                        }
                    }).start();
                    // Runs on the UI thread as soon as the worker starts, so the dialog closes
                    // while the request is still in flight.
                    changedDeviceAccountDialog.dismiss();
                }
                break;
            case R.id.video_playback:
                // Acts only while the selected screen is playing. A recordAction result of 0 shows
                // the recording icon and any other result shows the idle icon, the same icons
                // chooseScreenChanged picks from isRecording.
                if (scview != null && scview.isChoosePlaying()) {
                    long cTime = Calendar.getInstance().getTimeInMillis();
                    // Accepts a press only if more than 1000 ms have passed since the last
                    // accepted record or snapshot press.
                    if (cTime - lastTime > 1000) {
                        lastTime = cTime;
                        int re = scview.recordAction();
                        if (re == 0) {
                            videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
                        } else {
                            videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                        }
                    }
                }
                break;
            case R.id.screen_playback:
                if (scview != null && scview.isChoosePlaying()) {
                    long cTime = Calendar.getInstance().getTimeInMillis();
                    if (cTime - lastTime > 1000) {
                        lastTime = cTime;
                        scview.takePhoto();
                    }
                }
                break;
            case R.id.switch_playback:
                // For single-device models below 2000 the break leaves the switch statement
                // without toggling; a model that fails to parse falls through and toggles anyway.
                if (!isVrBack) {
                    if (info != null) {
                        try {
                            if (Integer.parseInt(info.getEquoModle()) < 2000) {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Toggles between 1 and 4 screens and sets the button to the same icon and
                    // text that screenNumberChanged uses for the new count.
                    if (scview.getScreenSize() == 1) {
                        switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn1_planback_switch3x), null, null);
                        switchPlayback.setText(getString(R.string.single));
                        scview.switchScreen(4);
                    } else {
                        switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_planback_switch3x), null, null);
                        switchPlayback.setText(getString(R.string.multi));
                        scview.switchScreen(1);
                    }
                }
                break;
            case R.id.close_playback:
                // Closes the selected screen. If any screen still plays, the close-all button
                // keeps its label; otherwise it becomes reconnect, and the mute and record icons
                // reset.
                if (scview != null) {
                    scview.closeChooseScreen();
                    if (scview.isPlaying()) {
                        closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                        closeAllPlayback.setText(getString(R.string.close_all));
                    } else {
                        closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                        closeAllPlayback.setText(getString(R.string.reconnection));
                        mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                        videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                    }
                }
                break;
            case R.id.close_all_playback:
                if (scview != null) {
                    // One button with two roles: while anything plays it closes all screens and
                    // turns into reconnect; otherwise it reconnects and turns back into close all.
                    if (scview.isPlaying()) {
                        scview.closeAllScreen();
                        closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                        closeAllPlayback.setText(getString(R.string.reconnection));
                        mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                        videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
                    } else {
                        scview.reConnect();
                        closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                        closeAllPlayback.setText(getString(R.string.close_all));
                    }
                }
                break;
            case R.id.mute_playback:
                // A voiceAction result of 0 shows icon_index_mute3x, the icon chooseScreenChanged
                // shows while voice is open; any other result shows btn_mute3x.
                if (scview != null && scview.isChoosePlaying()) {
                    int r = scview.voiceAction();
                    if (r == 0) {
                        mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_mute3x), null, null);
                    } else {
                        mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                    }
                }
                break;
        }
    }

    @Override
    public void nowPlayTime(int ID, Calendar time) {
        if (isAdded() && scalePanel != null && scview != null && scview.getChooseID() == ID) {
            LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 7777777777777 time = %s", DateFormat.getDateTimeInstance().format(new Date(time.getTimeInMillis())));
            scalePanel.setCalendar(time, false);
            List<TVideoFile> list = scview.getChooseBackplayRecordTime();
            if (list == null) {
                LogUtil.debugLog("playback##nowPlayTime changed clear time aaaaaaaaaaa");
                scalePanel.setTimeData(null);
                scalePanel.invalidate();
            } else {
                scalePanel.setTimeData(list);
                scalePanel.invalidate();
            }
        }
    }

    @Override
    public void queryRecordTimeResult(final List<TVideoFile> tVideoFiles, final int ID) {
        if (!isAdded()) {
            return;
        }
        if (tVideoFiles != null) {
            // A new result for the same screen ID replaces the earlier list.
            recordTimes.put(ID, tVideoFiles);
            LogUtil.debugLog("playback## player length is %d", recordTimes.size());
            if (ID == scview.getChooseID()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debugLog("playback## time length is %d", tVideoFiles.size());
                        scalePanel.setTimeData(tVideoFiles);
                        scalePanel.invalidate();
                        LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 8888888888 time = %s", DateFormat.getDateTimeInstance().format(new Date(scview.getNowPlayCalender().getTimeInMillis())));
                        // This is the only caller in this class that passes true to setCalendar;
                        // every other caller passes false.
                        scalePanel.setCalendar(scview.getNowPlayCalender(), true);
                    }
                });
            }
        }
    }

    @Override
    public void chooseScreenChanged(int stream) {
        if (isAdded() && scview != null) {
            if (scview.isOpeningVoice()) {
                mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_mute3x), null, null);
            } else {
                mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
            }
            if (scview.isRecording()) {
                videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
            } else {
                videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
            }
            Calendar c = scview.getBackPlayNowTime();
            if (c != null) {
                LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 4444444444444 time = %s", DateFormat.getDateTimeInstance().format(new Date(c.getTimeInMillis())));
                scalePanel.setCalendar(c, false);
                List<TVideoFile> list = scview.getChooseBackplayRecordTime();
                if (list == null) {
                    LogUtil.debugLog("playback##nowPlayTime changed clear time 11111111111");
                    scalePanel.setTimeData(null);
                    scalePanel.invalidate();
                } else {
                    scalePanel.setTimeData(list);
                    scalePanel.invalidate();
                }

            } else {
                List<TVideoFile> list = scview.getChooseBackplayRecordTime();
                if (list == null) {
                    LogUtil.debugLog("playback##nowPlayTime changed clear time 22222222222222");
                    scalePanel.setTimeData(null);
                    scalePanel.invalidate();
                    LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 5555555555 time ");
                    // With no back-play time and no record list, the panel is cleared and centred
                    // on the current time.
                    scalePanel.setCalendar(Calendar.getInstance(), false);
                } else {
                    scalePanel.setTimeData(list);
                    scalePanel.invalidate();
                    Calendar ca = scview.getNowPlayCalender();
                    // A null now-play calendar falls back to the current time.
                    if (ca == null) {
                        ca = Calendar.getInstance();
                        ca.setTimeInMillis(System.currentTimeMillis());
                    }
                    LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 666666666666666 time = %s", DateFormat.getDateTimeInstance().format(new Date(ca.getTimeInMillis())));
                    scalePanel.setCalendar(ca, false);
                }
            }
        }
    }

    @Override
    public void screenNumberChanged(int number) {
        if (isAdded()) {
            if (number == 4) {
                switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn1_planback_switch3x), null, null);
                switchPlayback.setText(getString(R.string.single));
            } else if (number == 1) {
                switchPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_planback_switch3x), null, null);
                switchPlayback.setText(getString(R.string.multi));
            }
        }
    }

    @Override
    public void playFaild() {
        if (scview != null && isAdded()) {
            if (scview.isPlaying()) {
                closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                closeAllPlayback.setText(getString(R.string.close_all));
            } else {
                closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                closeAllPlayback.setText(getString(R.string.reconnection));
                mutePlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_mute3x), null, null);
                videoPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
            }
        }
    }

    /**
     * Created with the looper of the thread that constructs the fragment; the back button and
     * onHide post their delayed steps to it.
     */
    private Handler handler = new Handler();

    @Override
    public void reConnectStatus(boolean isCanReConnect) {
        if (isAdded()) {
            if (scview != null && !scview.isPlaying()) {
                if (!isCanReConnect) {
                    closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                    closeAllPlayback.setText(getString(R.string.close_all));
                } else {
                    closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
                    closeAllPlayback.setText(getString(R.string.reconnection));
                }
            } else {
                closeAllPlayback.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
                closeAllPlayback.setText(getString(R.string.close_all));
            }

            if (scview != null) {
                Calendar c = scview.getBackPlayNowTime();
                if (c != null) {
                    LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 1111111111111 time = %s", DateFormat.getDateTimeInstance().format(new Date(c.getTimeInMillis())));
                    scalePanel.setCalendar(c, false);
                    List<TVideoFile> list = scview.getChooseBackplayRecordTime();
                    if (list == null) {
                        scalePanel.setTimeData(null);
                        scalePanel.invalidate();
                    } else {
                        scalePanel.setTimeData(list);
                        scalePanel.invalidate();
                    }
                } else {
                    List<TVideoFile> list = scview.getChooseBackplayRecordTime();
                    if (list == null) {
                        scalePanel.setTimeData(null);
                        scalePanel.invalidate();
                        LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 22222222222 time = ");
                        scalePanel.setCalendar(Calendar.getInstance(), false);
                    } else {
                        scalePanel.setTimeData(list);
                        scalePanel.invalidate();
                        Calendar ca = scview.getNowPlayCalender();
                        if (ca == null) {
                            ca = Calendar.getInstance();
                        }
                        LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 3333333333 time = %s", DateFormat.getDateTimeInstance().format(new Date(ca.getTimeInMillis())));
                        scalePanel.setCalendar(ca, false);
                    }
                }
            }
        }
    }

    @Override
    public void action(Intent intent) {
        if (isAdded() && intent != null) {
            String actionStr = intent.getAction();
            if ("longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG".equals(actionStr)) {
                if (scview != null) {
                    scview.closeAllScreen();
                }
                int ID = intent.getIntExtra("player_id", -1);
                String deviceId = intent.getStringExtra("player_deviceid");
                String deviceName = intent.getStringExtra("player_devicename");
                if (intent.getIntExtra("player_action", -1) == 10022) {
                    if (info != null) {
                        ToastUtils.ToastMessage(getActivity(), getString(R.string.username_error));
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        // The dialog is built once and reused; its complete button goes to
                        // onClick.
                        if (changedDeviceAccountDialog == null) {
                            changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(getActivity());
                            changedDeviceAccountDialog.setCompleteOnClickListener(this);
                        }
                        // A dialog that is already showing is not refilled, so a second broadcast
                        // while it is open keeps the first device's ID.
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

    @Override
    public void clickAddView(Intent intent, int requestCode) {
        if (isAdded()) {
            if (intent != null) {
                startActivityForResult(intent, requestCode);
            }
        }
    }

    /**
     * A null list is ignored; otherwise the grid loads the chosen items and starts playing them.
     */
    public void StartPlayBack(List<ChooseItem> list) {
        if (list != null) {
            scview.setContentDataAndPlay(list);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen items arrive as a list stored under "devices" inside a bundle extra that is
        // also named "devices"; an empty list starts nothing.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            Bundle d = data.getBundleExtra("devices");
            if (d != null) {
                List<ChooseItem> list = (List<ChooseItem>) d.getSerializable("devices");
                if (list.size() > 0) {
                    StartPlayBack(list);
                }
            }
        }
    }

    /**
     * Builds the picked date with the current time of day and compares it with the player's
     * calendar. Calendar.equals also compares milliseconds and settings, so the check nearly
     * always passes. The player's calendar then takes the picked year, month and day but keeps its
     * own time; for example, 14:30 on day 2 with day 5 picked becomes 14:30 on day 5. The panel
     * moves to that time and the grid seeks to it.
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            LogUtil.debugLog("PlaybackFragmentPlaybackFragment##year = %d," +
                    "month = %d," +
                    "day = %d", year, month, day);
            Calendar cn = Calendar.getInstance();
            // month is zero-based, as both DatePicker and Calendar use it.
            cn.set(year, month, day);
            Calendar c = scview.getPlayerCalendar();
            if (!cn.equals(c)) {
                // With no player calendar, the pick changes nothing.
                if (c != null) {
                    c.set(year, month, day);
                    LogUtil.debugLog("playback##nowPlayTime scalepanel##drawtimetext 9999999999999 time = %s", DateFormat.getDateTimeInstance().format(new Date(c.getTimeInMillis())));
                    scalePanel.setCalendar(c, false);
                    scview.backplayTimeChanged(c);
                }

            }

        }
    };

    /**
     * Date picker whose window keeps the soft keyboard hidden when it is created.
     */
    class MyDatePickerDialog extends DatePickerDialog {
        MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        @Override
        protected void onStop() {
            // Intentionally does not call super.onStop().
        }
    }

    @Override
    public void onValueChange(float value) {

    }

    @Override
    public void onValueChangeEnd(Calendar mCalendar) {
        if (scview != null) {
            scview.skipTime(mCalendar);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            int screenchange = Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            LogUtil.e("screenchangescreenchange==", String.valueOf(screenchange));
            if (screenchange == 1) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    playbackTitle.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                    if (scview != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview.getLayoutParams();
                        lp.height = 0;
                        lp.setMargins(0, DensityUtils.dp2px(getActivity(), 48), 0, 0);
                        scview.setLayoutParams(lp);
                    }

                }
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    playbackTitle.setVisibility(View.GONE);
                    bottomView.setVisibility(View.GONE);
                    if (scview != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview.getLayoutParams();
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.setMargins(0, 0, 0, 0);
                        scview.setLayoutParams(lp);
                    }

                }
                if (scview != null) {
                    // Called after either orientation branch, but only in auto-rotate mode.
                    scview.hvChanged();
                }
            } else {
                playbackTitle.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                if (scview != null) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scview.getLayoutParams();
                    lp.height = 0;
                    lp.setMargins(0, DensityUtils.dp2px(getActivity(), 48), 0, 0);
                    scview.setLayoutParams(lp);
                }
            }

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }


    }

    @Override
    public List<String> getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("com.longse.freeip.loginaction");
        actions.add("com.longse.freeip.action.quitapp");
        actions.add("com.longse.freeip.closeplayer");
        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        if ("com.longse.freeip.action.quitapp".equals(action)) {
            scview.closeAllScreen();
            scview.clearResource();
        } else {
            if ("com.longse.freeip.closeplayer".equals(action)) {
                scview.closeAllScreen();
            }
            if (intent.getIntExtra("com.longse.freeipresultKey", -1) == 200 && info == null && scview != null) {
                scview.readLocalContentData();
            }
        }
    }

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
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only while still hidden: a showing within the second keeps preview mode on.
                    if (isHidden()) {
                        scview.setShowNoSupportToast(false);
                        scview.setPreView(false);
                    }
                }
            }, 1000);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        scview.closeAllScreen();
        scview.setShowNoSupportToast(false);
        scview.setPreView(false);
    }
}
