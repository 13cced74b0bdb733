/*
 * Base class for every screen. It registers each screen with the application's activity tracking,
 * styles the status bar, owns a shared progress dialog, receives app-local broadcasts and switches
 * Fragments by tag. Subclasses override hooks: getActions lists the actions that are delivered to
 * action(), and hasFragment, addFragment and getFramentLayoutID register fragments and their
 * containers for showFragment. onCreate reads statusColor, so setStatusColor must run before
 * super.onCreate; onDestroy unregisters the receiver and dismisses the dialog. shownTags records,
 * per container id, which tag is visible, so the next showFragment can hide it.
 */
package com.xc.hdscreen.novicamkit.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有界面的基类：状态栏颜色、进度框、广播接收(getActions/action)、Fragment切换
 */
public class BaseActivity extends FragmentActivity {

    /**
     * -1：不改变状态栏；0：透明状态栏，内容延伸到状态栏下；其他：状态栏颜色的资源id
     */
    private int statusColor = -1;
    private ProgressDialog progressDialog;
    /**
     * Set only when onCreate registered the receiver, so onDestroy never unregisters a receiver
     * that was never registered, which would throw IllegalArgumentException.
     */
    private boolean registered;
    /**
     * Maps each tag to its Fragment class; addFragment fills it. A class is instantiated only the
     * first time its tag is shown.
     */
    private final Map<String, Class<? extends Fragment>> fragments = new HashMap<>();
    /**
     * Maps a container view id to the tag currently shown in it, with one entry per container.
     */
    private final SparseArray<String> shownTags = new SparseArray<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            action(intent.getAction(), intent, this);
        }
    };

    public void setStatusColor(int color) {
        statusColor = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.application.addActivity(this);
        // 0 lays the content under a transparent status bar; any value other than -1 and 0 is used
        // as a color resource id.
        if (statusColor == 0) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (statusColor != -1) {
            getWindow().setStatusBarColor(getResources().getColor(statusColor));
        }
        List<String> actions = getActions();
        // A null or empty list skips registration and leaves registered false.
        if (actions != null && !actions.isEmpty()) {
            IntentFilter filter = new IntentFilter();
            for (String a : actions) {
                filter.addAction(a);
            }
            Action.registerReceiver(this, receiver, filter);
            registered = true;
        }
        if (hasFragment()) {
            addFragment();
        }
    }

    @Override
    protected void onDestroy() {
        if (registered) {
            unregisterReceiver(receiver);
        }
        // Dismissing here prevents the dialog's window from leaking when the screen is destroyed
        // while the dialog is showing.
        dismissProgressDialog();
        MyApplication.application.destoryActivity(this);
        super.onDestroy();
    }

    public int getStatusHeight() {
        // Looks up the platform's status_bar_height dimension and returns 0 when the resource is
        // not found.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void showProgressDialog() {
        if (isFinishing()) {
            return;
        }
        // Created once and reused; touching outside does not cancel it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 需要接收的广播action
     */
    public List<String> getActions() {
        return new ArrayList<>();
    }

    /**
     * 收到getActions()中的广播时在主线程调用
     */
    public void action(String action, Intent intent, BroadcastReceiver receiver) {
    }

    /**
     * 收到的广播是否交给本界面的Fragment处理
     */
    public boolean requestAction2Fragment(String action) {
        return hasFragment();
    }

    public boolean hasFragment() {
        return false;
    }

    /**
     * Fragment所在容器的id，0表示不由这里放置
     */
    public int getFramentLayoutID(String tag) {
        return 0;
    }

    /**
     * 在这里调用addFragment(tag, class)登记本界面的Fragment
     */
    public void addFragment() {
    }

    public void addFragment(String tag, Class<? extends Fragment> fragmentClass) {
        fragments.put(tag, fragmentClass);
    }

    public void showFragment(String tag) {
        showFragment(tag, null);
    }

    /**
     * 在容器中显示tag对应的Fragment(第一次显示时创建)，隐藏同一容器中之前显示的那个
     */
    public void showFragment(String tag, Bundle args) {
        int containerId = getFramentLayoutID(tag);
        Class<? extends Fragment> fragmentClass = fragments.get(tag);
        // An unregistered tag or a container id of 0 shows nothing and leaves shownTags unchanged.
        if (containerId == 0 || fragmentClass == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment target = fm.findFragmentByTag(tag);
        String currentTag = shownTags.get(containerId);
        Fragment current = currentTag == null ? null : fm.findFragmentByTag(currentTag);
        FragmentTransaction ft = fm.beginTransaction();
        // Showing the tag that is already shown in this container hides nothing.
        if (current != null && current != target) {
            ft.hide(current);
            if (current instanceof BaseFragment) {
                ((BaseFragment) current).onHide();
            }
        }
        boolean created = target == null;
        if (created) {
            target = Fragment.instantiate(this, fragmentClass.getName(), args);
            ft.add(containerId, target, tag);
        } else {
            ft.show(target);
        }
        // Allows the commit after onSaveInstanceState without an exception, but the change may be
        // lost when state is restored.
        ft.commitAllowingStateLoss();
        shownTags.put(containerId, tag);
        // onShow runs only when an existing fragment becomes visible again; a newly created
        // fragment gets no onShow call.
        if (!created && target != current && target instanceof BaseFragment) {
            ((BaseFragment) target).onShow();
        }
    }

    /**
     * 内容容器中当前显示的Fragment
     */
    public Fragment getContentFragment() {
        // SparseArray keeps its keys sorted, so with several containers this returns the shown
        // fragment in the lowest container id that still exists.
        for (int i = 0; i < shownTags.size(); i++) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(shownTags.valueAt(i));
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    public void exitApp() {
        MyApplication.application.exit();
    }
}
