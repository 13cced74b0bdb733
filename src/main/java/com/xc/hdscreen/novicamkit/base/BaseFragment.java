/*
 * Base class for every fragment. In onCreate it registers a receiver for app-local broadcasts on
 * the host Activity, and in onDestroy it removes it. The two player actions are always in the
 * filter and reach action(Intent) only while the fragment is not hidden. Every other action from
 * getActions reaches action(String, Intent, BroadcastReceiver) if the host allows it through
 * requestAction2Fragment. It also forwards progress-dialog and showFragment calls to a
 * BaseActivity host and switches orientation locking on and off.
 */
package com.xc.hdscreen.novicamkit.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有Fragment的基类：广播接收(getActions/action，以及播放器的两个广播交给action(Intent))、
 * 显示/隐藏回调、屏幕旋转开关、进度框
 */
public class BaseFragment extends Fragment {

    public static final String PLAYER_ACTION = "longse.action.PreviewActivity";
    public static final String CHANGED_DEVICE_ACCOUNT_ACTION = "longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Player broadcasts skip the host's requestAction2Fragment check; only the hidden
            // check applies to them.
            if (PLAYER_ACTION.equals(action) || CHANGED_DEVICE_ACCOUNT_ACTION.equals(action)) {
                if (!isHidden()) {
                    action(intent);
                }
                return;
            }
            Activity host = getActivity();
            // A host that is not a BaseActivity passes every action through. A BaseActivity passes
            // one only when requestAction2Fragment is true, which by default means hasFragment()
            // is true.
            if (!(host instanceof BaseActivity) || ((BaseActivity) host).requestAction2Fragment(action)) {
                action(action, intent, this);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(PLAYER_ACTION);
        filter.addAction(CHANGED_DEVICE_ACCOUNT_ACTION);
        List<String> actions = getActions();
        if (actions != null) {
            for (String a : actions) {
                filter.addAction(a);
            }
        }
        // Registered on the host Activity, so getActivity() must be non-null here, and the same
        // Activity must unregister it in onDestroy.
        Action.registerReceiver(getActivity(), receiver, filter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    public List<String> getActions() {
        return new ArrayList<>();
    }

    public void action(String action, Intent intent, BroadcastReceiver receiver) {
    }

    /**
     * 播放器发出的广播(longse.action.PreviewActivity、longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG)
     */
    public void action(Intent intent) {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * 显示时是否跟随屏幕旋转
     */
    public boolean shouldScreenChangeListener() {
        return true;
    }

    public void disableScreenChangListener() {
        if (shouldScreenChangeListener() && getActivity() != null) {
            // LOCKED keeps the current orientation, and enableScreenChangListener sets UNSPECIFIED
            // so the system chooses again. Both do nothing when shouldScreenChangeListener is
            // false.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    public void enableScreenChangListener() {
        if (shouldScreenChangeListener() && getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void onDrawerOpened() {
    }

    public void onDrawerClosed() {
    }

    public void showProgressDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgressDialog();
        }
    }

    public void dismissProgressDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }
    }

    public void showFragment(String tag) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showFragment(tag);
        }
    }
}
