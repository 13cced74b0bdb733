/*
 * Runs the side menu of the main screen. It shows the login state (name and avatar, or a
 * placeholder) and the app version, and switches the main content when a menu item is tapped.
 * showFg passes a fragment key to showFragment and moves the highlight from the item kept in
 * chooseBackup to the new one. onResume and onShow refresh the user area from the islogin
 * preference and the cached UserInfo. The login broadcast refreshes it from the local icon file
 * and the cached user name. Logging out goes through a confirm dialog whose button ids are handled
 * in onClick, and the native player is shut down off the UI thread.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.base.BaseFragment;
import com.xc.hdscreen.novicamkit.base.MyApplication;
import com.xc.hdscreen.novicamkit.bean.UserInfo;
import com.xc.hdscreen.novicamkit.manage.LocaleFileManager;
import com.xc.hdscreen.novicamkit.ui.activity.DeviceManagerDemoActivity;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;
import com.xc.hdscreen.novicamkit.ui.activity.WebviewActivity;
import com.xc.hdscreen.novicamkit.ui.dialog.LogoutDialog;
import com.xc.hdscreen.novicamkit.ui.views.CircleImageView;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 程序主页左侧菜单
 */
public class MainMenuFragment extends BaseFragment implements View.OnClickListener {

	// 默认显示的用户名
	private static final int defaultUserName = R.string.please_login;
	// 版本号字符串
	private static final int versionFormatStr = R.string.version;

	// 用户点击过的菜单项
	private TextView chooseBackup;
	// 菜单界面
	private CircleImageView head_img;// 用户头像
	private TextView version;
	private TextView user_name;

	// 本地文件管理
	private LocaleFileManager localeFileManager;

	/**
	 * Placeholder shown in place of the avatar while logged out; headWidthHeight toggles it.
	 */
	private ImageView noneImg;

	private LogoutDialog logoutDialog;

	/**
	 * Set in onCreateView; used to start WebviewActivity and to reset isRegister on logout.
	 */
	private MainActivity context;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.main_menu_fg_layout, null);
		head_img = (CircleImageView) v.findViewById(R.id.head_img);
		version = (TextView) v.findViewById(R.id.version);
		user_name = (TextView) v.findViewById(R.id.user_name);
		noneImg = (ImageView) v.findViewById(R.id.none_img);
		// Precondition: the host activity must be a MainActivity, otherwise this cast throws
		// ClassCastException.
		context = (MainActivity) getActivity();
		v.findViewById(R.id.head_img_layout).setOnClickListener(this);
		v.findViewById(R.id.logout).setOnClickListener(this);
		v.findViewById(R.id.prew_video).setOnClickListener(this);
		v.findViewById(R.id.playback).setOnClickListener(this);
		v.findViewById(R.id.dev_manager).setOnClickListener(this);
		v.findViewById(R.id.direct).setOnClickListener(this);
		v.findViewById(R.id.img_manager).setOnClickListener(this);
		v.findViewById(R.id.vr).setOnClickListener(this);
		v.findViewById(R.id.serial_login).setOnClickListener(this);
		v.findViewById(R.id.demo).setOnClickListener(this);
		v.findViewById(R.id.dataStatis).setOnClickListener(this);
		// 设置默认菜单
		showFg("mainac_prewvideo_fg", (TextView) v.findViewById(R.id.prew_video));

		localeFileManager = LocaleFileManager.getInstance();
		logoutDialog = new LogoutDialog(getContext());
		logoutDialog.setAlertContent(getString(R.string.logout));
		// This fragment is handed to the dialog through setSure; the sure_logout and logout_cancel
		// cases in onClick handle its button ids.
		logoutDialog.setSure(this);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The name shown is the sub-name, then the email, else blank. If logged in but no UserInfo
		// is cached, the name, avatar and placeholder keep their current state.
		if (StringCache.getInstance().getBooleanPreference("islogin")) {
			UserInfo userInfo = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
			if (userInfo != null) {
				if (!TextUtils.isEmpty(userInfo.getSubName())) {
					user_name.setText(userInfo.getSubName());
				} else if (!TextUtils.isEmpty(userInfo.getEmail())) {
					user_name.setText(userInfo.getEmail());
				} else {
					user_name.setText("");
				}
				ImageLoader.getInstance().displayImage(userInfo.getUserIconPath(), head_img);
				headWidthHeight(true);
			}
		} else {
			headWidthHeight(false);
			user_name.setText(defaultUserName);
		}
		// The version resource is a format string; getversion supplies versionName, or null when
		// the package lookup fails.
		version.setText(String.format(getResources().getString(versionFormatStr), getversion()));
	}

	/**
	 * 切换头像显示：登录后显示用户头像，未登录时显示默认图片
	 * 
	 * @param isLogin 是否已登录
	 */
	private void headWidthHeight(boolean isLogin) {
		// Logging out clears the avatar to transparent and shows the
		// placeholder image.
		if (isLogin) {
			noneImg.setVisibility(View.GONE);
		} else {
			head_img.setImageResource(R.color.transparent);
			noneImg.setVisibility(View.VISIBLE);
		}
	}

	private void showFg(String key, TextView v) {
		// An empty key or a null view does nothing, so both the shown fragment and the highlight
		// stay as they were.
		if (!TextUtils.isEmpty(key) && v != null) {
			showFragment(key);

			// 清除原有的选择
			if (chooseBackup != null) {
				// 恢复默认选中底色
				chooseBackup.setBackgroundResource(R.color.choose_false);
				// 恢复默认选中字体
				chooseBackup.setTextColor(getResources().getColor(R.color.text_choose_false));
				// 恢复默认选中底线
				ViewGroup viewGroup = (ViewGroup) chooseBackup.getParent();
				// 判断菜单项是否带有底线
				if (viewGroup != null && viewGroup.getChildCount() == 2) {
					// Items with an underline sit in a parent with exactly two children, the
					// underline being the second; items in any other layout have no underline to
					// toggle.
					viewGroup.getChildAt(1).setVisibility(View.GONE);
				}
			}

			// 设置新的选中
			// 设置选中底色
			v.setBackgroundResource(R.color.choose_true);
			// 设置选中字体
			v.setTextColor(getResources().getColor(R.color.text_choose_true));
			// 设置选中底线
			ViewGroup viewGroup = (ViewGroup) v.getParent();
			// 判断菜单项是否带有底线
			if (viewGroup != null && viewGroup.getChildCount() == 2) {
				viewGroup.getChildAt(1).setVisibility(View.VISIBLE);
			}

			// 保存原有的选择
			chooseBackup = v;
		}
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public String getversion() {
		// Reads versionName of this app's own package; on NameNotFoundException the trace is
		// printed and null is returned.
		PackageManager packageManager = getContext().getPackageManager();
		PackageInfo packageInfo;
		String version = null;
		try {
			packageInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout:// 退出登录
			// The confirm dialog opens only when logged in; otherwise a no_login toast is shown
			// and nothing else changes.
			if (StringCache.getInstance().getBooleanPreference("islogin")) {
				logoutDialog.show();
			} else {
				ToastUtils.ToastMessage(getContext(), getString(R.string.no_login));
			}
			break;
		case R.id.sure_logout://确认退出
			// The login flag and both tokens are cleared first, so any later islogin check reads
			// logged out.
			StringCache.getInstance().saveBooleanPreference("islogin", false);
			StringCache.getInstance().addCache("refresh_token", "");
			StringCache.getInstance().addCache("token", "");// 退出登录token清空
			new Thread(new Runnable() {

				@Override
				public void run() {
					// registerJni is read and reset off the main thread.
					if (MyApplication.registerJni) {
						NativeMediaPlayer.JniAppExit();
						context.isRegister = false;
						MyApplication.registerJni = false;
					}
				}
			}).start();
			// The UI reset and the quitapp broadcast run at once, without waiting for the native
			// exit thread to finish.
			headWidthHeight(false);
			user_name.setText(defaultUserName);
			Action.actionBroadcast(getContext(), 0, "com.longse.freeip.action.quitapp");
			logoutDialog.dismiss();
			break;
		case R.id.logout_cancel:
			logoutDialog.dismiss();
			break;
		case R.id.head_img_layout:// 点击头像
			if (StringCache.getInstance().getBooleanPreference("islogin")) {
				// Sends the closeplayer broadcast before opening the user's page with the cached
				// userInfo string; logged-out users are sent to login instead.
				String usermail = StringCache.getInstance().queryCache("userInfo","");
				Action.actionBroadcast(getActivity(), 0, "com.longse.freeip.closeplayer");
				Action.startMineActivity(getContext(), usermail);
			} else {
				Action.startLoginActivity(getContext());
			}
			break;
		case R.id.prew_video:// 实况界面
			showFg("mainac_prewvideo_fg", (TextView) v);
			break;
		case R.id.playback://回放界面
			showFg("mainac_playback_manager_fg", (TextView) v);
			break;
		case R.id.dev_manager:// 设备管理，首次进入显示引导页
			showFg("mainac_device_manager_fg", (TextView) v);
			// The guide activity opens on every visit while the isfirststart_1 preference reads
			// false.
			if (!StringCache.getInstance().getBooleanPreference("isfirststart_1")) {
				DeviceManagerDemoActivity.startDeviceManagerDemoActivity(getActivity());
			}
			break;
		case R.id.direct:
			showFg("mainac_direct_manager_fg", (TextView) v);
			break;
		case R.id.img_manager:
			showFg("mainac_image_manager_fg", (TextView) v);
			break;
		case R.id.vr:
			showFg("mainac_vr_manager_fg", (TextView) v);
			break;
		case R.id.serial_login:
			showFg("mainac_snlofin_manager_fg", (TextView) v);
			break;
		case R.id.dataStatis:
			// Unlike the other items, this opens a separate activity and leaves the menu highlight
			// and shown fragment unchanged.
			Intent intent = new Intent(context, WebviewActivity.class);
			context.startActivity(intent);
			break;
		case R.id.demo:
			showFg("mainac_demo_manager_fg", (TextView) v);
			break;
		default:
			break;
		}
	}

	@Override
	public List<String> getActions() {
		// The one broadcast action this fragment asks to receive, matched again in action.
		List<String> list = new ArrayList<String>();
		list.add("com.longse.freeip.loginaction");
		return list;
	}

	@Override
	public void action(String action, Intent intent, BroadcastReceiver receiver) {
		LogUtil.debugLog("####MainMenuFragment  action-----start");
		if (action.equals("com.longse.freeip.loginaction")) {
			File file;
			// On login, the avatar is decoded from the local user-icon file when it exists, and
			// the name comes from the user_name cache.
			String path = LocaleFileManager.getInstance().getPath(LocaleFileManager.SD_CARD_USER_ICON_PATH);
			file = new File(path);
			LogUtil.debugLog("### file====" + file);
			if (file != null && file.exists()) {
				head_img.setImageBitmap(BitmapFactory.decodeFile(path));
			}
			String username = StringCache.getInstance().queryCache("user_name", "");
			LogUtil.debugLog("### username====" + username);
			if (username != null) {
				user_name.setText(username);
			}
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		if (StringCache.getInstance().getBooleanPreference("islogin")) {
			UserInfo userInfo = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
			if (userInfo != null) {
				// As in onResume, the sub-name shows, or the email when there is none.
				user_name.setText(!TextUtils.isEmpty(userInfo.getSubName()) ? userInfo.getSubName() : userInfo.getEmail());
				ImageLoader.getInstance().displayImage(userInfo.getUserIconPath(), head_img);
				headWidthHeight(true);
			}
		} else {
			headWidthHeight(false);
			user_name.setText(defaultUserName);
		}
	}

	@Override
	public void onHide() {
		super.onHide();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Shows the fragment under key menu before passing the change on to the superclass.
		showFragment("menu");
		super.onConfigurationChanged(newConfig);
	}
}
