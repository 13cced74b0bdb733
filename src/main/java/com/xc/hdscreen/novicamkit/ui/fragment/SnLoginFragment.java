/*
 * Logs in to a device by serial number, account and password. On success it opens SNLoginActivity
 * with an EqupInfo built from the login data and the device's info string. The login and the info
 * query are blocking native calls, so they run on a plain background thread. Their results are
 * posted back to the main thread through the handler. The serial and the account are required, but
 * an empty password is accepted.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseFragment;
import com.xc.hdscreen.novicamkit.bean.EqupInfo;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;
import com.xc.hdscreen.novicamkit.ui.activity.SNLoginActivity;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 序列号登录：输入设备的序列号、帐号、密码，登录设备后在SNLoginActivity中播放
 */
public class SnLoginFragment extends BaseFragment {

    private EditText number, user, pwd;
    /**
     * Bound to the main looper, so the worker thread's results reach the views and the fragment
     * only on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sn_login, null);
        TitleView title = (TitleView) v.findViewById(R.id.sn_title);
        title.setTitle(R.string.sn_login_title);
        title.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
        title.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).openMenu();
                }
            }
        });
        number = (EditText) v.findViewById(R.id.sn_number);
        user = (EditText) v.findViewById(R.id.sn_user);
        pwd = (EditText) v.findViewById(R.id.sn_pwd);
        v.findViewById(R.id.sn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        return v;
    }

    /**
     * Trims all three fields; a failed check shows a toast and starts no thread or dialog.
     */
    private void login() {
        final String sn = number.getText().toString().trim();
        final String account = user.getText().toString().trim();
        final String password = pwd.getText().toString().trim();
        if (TextUtils.isEmpty(sn)) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.input_serial));
            return;
        }
        if (TextUtils.isEmpty(account)) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.input_device_account));
            return;
        }
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The device info is queried even when login failed; loggedIn ignores it in that
                // case.
                final int r = NativeMediaPlayer.JniLogin(sn, account, password);
                final String about = NativeMediaPlayer.JniGetDeviceInfo(sn);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed whether or not the fragment is still attached,
                        // while loggedIn, which needs getString and startActivity, runs only when
                        // it is.
                        dismissProgressDialog();
                        if (isAdded()) {
                            loggedIn(r, sn, account, password, about);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * PLAY_LOGIN_FAILED is reported as a wrong user name or password, and every other non-OK code
     * as no device found.
     */
    private void loggedIn(int r, String sn, String account, String password, String about) {
        if (r == NativeMediaPlayer.PLAY_LOGIN_FAILED) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.username_error));
            return;
        }
        if (r != NativeMediaPlayer.PLAY_OK) {
            ToastUtils.ToastMessage(getActivity(), getString(R.string.findnodevice));
            return;
        }
        EqupInfo info = new EqupInfo();
        info.setEqupId(sn);
        info.setLocalUser(account);
        info.setLocalPwd(password);
        // Marked online because the login has just succeeded.
        info.setIfOnLine("1");
        try {
            // Missing keys fall back: no "name" uses the serial as the name, and no "channels"
            // gives 1 channel. If parsing throws, the device is still opened with only the serial,
            // account and password set.
            JSONObject o = new JSONObject(about);
            info.setDeviceName(o.optString("name", sn));
            info.setEquoModle(o.optString("model"));
            info.setDeviceType(o.optString("type"));
            // The same "type" value fills both the type and the detail type.
            info.setDeviceDetatilType(o.optString("type"));
            info.setChannelSum(o.optInt("channels", 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the same "sndevice" key that PanoramicVRFragment looks for in its arguments.
        startActivity(new Intent(getActivity(), SNLoginActivity.class).putExtra("sndevice", info));
    }
}
