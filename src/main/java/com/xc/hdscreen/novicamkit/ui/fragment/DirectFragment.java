/*
 * Runs the live-view screen around a FrameLayoutScreenView grid of players, with buttons to pick
 * 1, 4, 9 or 16 panes, change stream quality from a popup, toggle recording, take a snapshot,
 * close one pane or all panes, or reconnect. Button clicks reach onClick and become screenFrame
 * calls. The screen view reports back through the ChooseScreenChangedListener methods, so the
 * fragment can restyle its buttons to match player state. Picker activity results and broadcasts
 * passed to the action methods feed device lists into setContentDataAndPlay, update the quality
 * label, or open an account-changed dialog. Show, hide, destroy and the quit broadcast each close
 * every pane, and onConfigurationChanged switches between a full-screen landscape layout and a
 * portrait layout that shows the title and bottom bar.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseFragment;
import com.xc.hdscreen.novicamkit.bean.ChooseItem;
import com.xc.hdscreen.novicamkit.bean.ConnctInfo;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;
import com.xc.hdscreen.novicamkit.ui.player.FrameLayoutScreenView;
import com.xc.hdscreen.novicamkit.ui.views.ChangedDeviceAccoutInfoDialog;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.DensityUtils;
import com.xc.hdscreen.novicamkit.utils.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 直播
 */
public class DirectFragment extends BaseFragment implements View.OnClickListener, FrameLayoutScreenView.ChooseScreenChangedListener {

	/**
	 * The grid of player panes; most handlers null-check it, though initView assigns it before any
	 * click can arrive.
	 */
	private FrameLayoutScreenView screenFrame;
	private TextView oneScreen, fourScreen, nineScreen, sixteenScreen;
	private TextView flunt, videoDirect, screenDirect, closeDirect, closeAllDirect;
	private TitleView direvtTitle;
	/**
	 * Display width in pixels, read in onCreateView before initView, which sizes the top row at
	 * width / 5 and the action row at width / 4.
	 */
	private int width;
	/**
	 * One params object taken from flunt, with its width set to width / 5, and passed to all five
	 * top-row buttons and the three popup entries in showResolution, so they share a width; for
	 * example a 1080 px display gives 216 px.
	 */
	private ViewGroup.LayoutParams pop;
	/**
	 * Params taken from videoDirect with width set to width / 4 and applied to the four action
	 * buttons; for example a 1080 px display gives 270 px.
	 */
	private ViewGroup.LayoutParams lp;
	private LinearLayout bottomView;
	/**
	 * Millisecond time of the last accepted record or snapshot click; both actions share it, so of
	 * any two such clicks within 1000 ms only the first runs, whichever kind it is.
	 */
	private long lastTime = 0;
	/**
	 * Created on the first account-changed broadcast that needs it, then reused for later ones.
	 */
	private ChangedDeviceAccoutInfoDialog changedDeviceAccountDialog;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_direct_layout, null);
		// 获取屏幕分辨率
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Must be set before initView, which divides it to size the buttons.
		width = wm.getDefaultDisplay().getWidth();
		initView(v);
		// Opens in four-pane mode, which highlights fourScreen and switches the grid in one call.
		screenTextNum(4);
		return v;
	}

	private void initView(View v) {
		direvtTitle = (TitleView) v.findViewById(R.id.direvt_title);
		direvtTitle.setTitle(R.string.direct);
		direvtTitle.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
		direvtTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Activity ac = getActivity();
				if(ac != null && ac instanceof MainActivity){
					MainActivity main = (MainActivity) ac;
			        main.openMenu();
				}
			}
		});
		screenFrame = (FrameLayoutScreenView) v.findViewById(R.id.screen_frame);
		oneScreen = (TextView) v.findViewById(R.id.one_screen);
		fourScreen = (TextView) v.findViewById(R.id.four_screen);
		nineScreen = (TextView) v.findViewById(R.id.nine_screen);
		sixteenScreen = (TextView) v.findViewById(R.id.sixteen_screen);
		flunt = (TextView) v.findViewById(R.id.flunt);
		videoDirect = (TextView) v.findViewById(R.id.video_direct);
		screenDirect = (TextView) v.findViewById(R.id.screen_direct);
		closeDirect = (TextView) v.findViewById(R.id.close_direct);
		closeAllDirect = (TextView) v.findViewById(R.id.close_all_direct);
		bottomView  = (LinearLayout) v.findViewById(R.id.bottom_view);
		// The screen view is reset and configured, and this fragment is registered as its
		// listener, so the callbacks below start arriving from here on.
		screenFrame.closeAll();
		screenFrame.setChooseScreenChangedListener(this);
		screenFrame.setAddImgResourceType(3);
		screenFrame.setNativeHandler();
		screenFrame.setShowNoSupportToast(false);
		screenFrame.setPreView(true);
		
		// Top-row sizing: the four pane-count buttons and flunt all receive pop, so each takes a
		// fifth of the display width.
		pop = flunt.getLayoutParams();
		pop.width = width / 5;

		oneScreen.setLayoutParams(pop);
		fourScreen.setLayoutParams(pop);
		nineScreen.setLayoutParams(pop);
		sixteenScreen.setLayoutParams(pop);
		flunt.setLayoutParams(pop);
		lp = videoDirect.getLayoutParams();
		LogUtil.e("screen=====width", String.valueOf(width));
		lp.width = width / 4;
		videoDirect.setLayoutParams(lp);
		screenDirect.setLayoutParams(lp);
		closeDirect.setLayoutParams(lp);
		closeAllDirect.setLayoutParams(lp);
		
		oneScreen.setOnClickListener(this);
		fourScreen.setOnClickListener(this);
		nineScreen.setOnClickListener(this);
		sixteenScreen.setOnClickListener(this);
		flunt.setOnClickListener(this);
		videoDirect.setOnClickListener(this);
		screenDirect.setOnClickListener(this);
		closeDirect.setOnClickListener(this);
		closeAllDirect.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each button maps to one screenFrame operation; several also update closeAllDirect or
		// videoDirect so their icon and text follow the player state that operation produces.
		switch (view.getId()) {
		case R.id.one_screen: // 1分屏
			screenTextNum(1);
			break;
		case R.id.four_screen: // 4分屏
			screenTextNum(4);
			break;
		case R.id.nine_screen: // 9分屏
			screenTextNum(9);
			break;
		case R.id.sixteen_screen: // 16分屏
			screenTextNum(16);
			break;
		case R.id.flunt: // 清晰度
		if(screenFrame != null)
		{
			// The quality popup opens only while some pane is playing; flunt stays highlighted
			// until the popup is dismissed or an entry is picked.
			if(screenFrame.isPlaying() ){
	            flunt.setBackgroundResource(R.drawable.bg_shap);
	            showResolution();
			}
		}
			
			break;
		case R.id.video_direct: // 开始录像 / 暂停录像
			if(screenFrame != null)
			{
				if(screenFrame.isChoosePlaying()){
					long cTime = Calendar.getInstance().getTimeInMillis();
					// One-second throttle shared with snapshots: with lastTime 10 000 ms, a click
					// at 10 800 ms gives 800, which is not above 1000, so it is ignored and
					// lastTime stays unchanged.
					if((cTime - lastTime) > 1000){
						lastTime = cTime;
						int re = screenFrame.recordAction();
						// A return of 0 shows btn_video_hov3x and any other value shows
						// icon_index_video3x; switchStream interprets the result the same way.
						if(re == 0){
							videoDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
						}else{
							videoDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
						}
					}
				}
				
			}
			
			break;
		case R.id.screen_direct: // 单块截屏
			if(screenFrame != null)
			{
				if(screenFrame.isChoosePlaying()){
					long cTime = Calendar.getInstance().getTimeInMillis();
					if((cTime - lastTime) > 1000){
						lastTime = cTime;
						// Runs only if the chosen pane is playing and the shared one-second
						// throttle allows it.
						screenFrame.takePhoto();
					}
				}
			}
			
			break;
		case R.id.close_direct: // 关闭直播
			if(screenFrame != null){
				screenFrame.closeChooseScreen();
				// After the chosen pane closes, closeAllDirect reads close-all if anything else
				// still plays; otherwise it becomes reconnection and the record icon resets.
				if(screenFrame.isPlaying()){
					closeAllDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
					closeAllDirect.setText(getString(R.string.close_all));
				}else{
					closeAllDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
					closeAllDirect.setText(getString(R.string.reconnection));
					videoDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
				}
			}
			
			break;
		case R.id.close_all_direct: // 关闭所有直播
			if(screenFrame != null)
			{
				// closeAllDirect works as a toggle: while anything plays it closes every pane and
				// switches to reconnection, and otherwise it calls reConnect and switches back to
				// close-all.
				if(screenFrame.isPlaying()){
					screenFrame.closeAllScreen();
					closeAllDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
					closeAllDirect.setText(getString(R.string.reconnection));
					videoDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
				}else{
					screenFrame.reConnect();
					closeAllDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
					closeAllDirect.setText(getString(R.string.close_all));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Highlights the button for num, clears the other three, and switches the grid; any num other
	 * than 1, 4, 9 or 16 changes nothing.
	 */
	private void screenTextNum(int num) {
		switch (num) {
		case 1:
			oneScreen.setBackgroundResource(R.drawable.bg_shap);
			fourScreen.setBackgroundResource(R.color.transparent);
			nineScreen.setBackgroundResource(R.color.transparent);
			sixteenScreen.setBackgroundResource(R.color.transparent);
			if (screenFrame != null) {
				screenFrame.switchScreen(1);
			}
			break;
		case 4:
			oneScreen.setBackgroundResource(R.color.transparent);
			fourScreen.setBackgroundResource(R.drawable.bg_shap);
			nineScreen.setBackgroundResource(R.color.transparent);
			sixteenScreen.setBackgroundResource(R.color.transparent);
			if (screenFrame != null) {
				screenFrame.switchScreen(4);
			}
			break;
		case 9:
			oneScreen.setBackgroundResource(R.color.transparent);
			fourScreen.setBackgroundResource(R.color.transparent);
			nineScreen.setBackgroundResource(R.drawable.bg_shap);
			sixteenScreen.setBackgroundResource(R.color.transparent);
			if (screenFrame != null) {
				screenFrame.switchScreen(9);
			}
			break;
		case 16:
			oneScreen.setBackgroundResource(R.color.transparent);
			fourScreen.setBackgroundResource(R.color.transparent);
			nineScreen.setBackgroundResource(R.color.transparent);
			sixteenScreen.setBackgroundResource(R.drawable.bg_shap);
			if (screenFrame != null) {
				screenFrame.switchScreen(16);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void clickAddView(Intent intent, int requestCode) {
			if(intent != null)
				startActivityForResult(intent, requestCode);
	}

	@Override
	public void chooseScreenChanged(int stream) {
		if(screenFrame != null)
		{
			if(screenFrame.isRecording()){
				videoDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
			}else{
				videoDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
			}
			stream2SetText(stream);
		}
	}

	@Override
	public void screenNumberChanged(int number) {
		// The grid reports a pane-count change, and the fragment restyles the buttons through the
		// same method a click uses, which also calls switchScreen with that count.
		screenTextNum(number);
	}

	@Override
	public void playFaild() {
		// isAdded guards getString and getResources, which throw while the fragment is not
		// attached to an activity.
		if(screenFrame != null && isAdded())
		{
			if(screenFrame.isPlaying()){
				closeAllDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
				closeAllDirect.setText(getString(R.string.close_all));
			}else{
				closeAllDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
				closeAllDirect.setText(getString(R.string.reconnection));
			}
		}
		
	}

	@Override
	public void reConnectStatus(boolean isCanReConnect) {
		if(isAdded())
		{
			// Outcomes: playing gives close-all; not playing with isCanReConnect true gives
			// reconnection; not playing with it false also gives close-all.
			if(screenFrame != null && !screenFrame.isPlaying()){
				if(!isCanReConnect){
					closeAllDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
					closeAllDirect.setText(getString(R.string.close_all));
					
				}else{
					closeAllDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_reconnection3x), null, null);
					closeAllDirect.setText(getString(R.string.reconnection));
				}
			}else{
				closeAllDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_close_all3x), null, null);
				closeAllDirect.setText(getString(R.string.close_all));
			}
		}
		
	}

	private void showResolution() {
		final PopupWindow popupWindow;
		// 加载布局
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_resolution, null);
		// The entries reuse pop so each matches flunt's width of a fifth of the display.
		contentView.findViewById(R.id.bd_resolution).setLayoutParams(pop);
		contentView.findViewById(R.id.hd_resolution).setLayoutParams(pop);
		contentView.findViewById(R.id.flu_resolution).setLayoutParams(pop);
		// 构建一个popWindow
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);

		popupWindow.setBackgroundDrawable(new ColorDrawable());

		// 获取需要在其上方显示的控件的位置信息
		int[] location = new int[2];
		// 获取自身的长宽高
		int popupWidth = flunt.getMeasuredWidth();
		int popupHeight = flunt.getMeasuredHeight();
		flunt.getLocationOnScreen(location);
		// 在控件上方显示
		popupWindow.showAtLocation(flunt, Gravity.NO_GRAVITY,
				(location[0] + flunt.getWidth() / 2) - popupWidth / 2,
				(location[1] - popupHeight * 3) - 4);

		// Any dismissal, including a touch outside, clears flunt's highlight.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				flunt.setBackgroundResource(R.color.transparent);
			}
		});

		contentView.findViewById(R.id.hd_resolution).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The entries map to streams hd 0, bd 1 and fluency 2, the same codes
						// stream2SetText reads; the label changes before switchStream runs,
						// whether or not the switch applies.
						flunt.setText(R.string.hd_text);
						flunt.setBackgroundResource(R.color.transparent);
						popupWindow.dismiss();
						switchStream(0);
					}
				});
		contentView.findViewById(R.id.bd_resolution).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						flunt.setText(R.string.bd_text);
						flunt.setBackgroundResource(R.color.transparent);
						popupWindow.dismiss();
						switchStream(1);

					}
				});
		contentView.findViewById(R.id.flu_resolution).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						flunt.setText(R.string.fluency_tv);
						flunt.setBackgroundResource(R.color.transparent);
						popupWindow.dismiss();
						switchStream(2);

					}
				});
	}

	/**
	 * Acts only on the chosen pane while it plays; if that pane is recording, recordAction is
	 * called first and its result sets the record icon, and only then does the stream change.
	 */
	private void switchStream(int stream) {
		if(screenFrame != null)
		{
			if(screenFrame.isChoosePlaying()){
				if(screenFrame.isRecording()){
					int re = screenFrame.recordAction();
					if(re == 0){
						videoDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.btn_video_hov3x), null, null);
					}else{
						videoDirect.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_index_video3x), null, null);
					}
				}
				screenFrame.directChangeStream(stream);
			}
		}
	}

	/**
	 * Turns a stream code into the quality label; -1 or any other code leaves the text unchanged.
	 */
	private void stream2SetText(int stream){
		if(flunt != null){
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
				
			default:
				break;
			}
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("cap onActivityResult 111111..............requestCode is ::::" + requestCode);
		switch (requestCode) {
		case 1:
			// A non-null but empty list is still passed on, unlike request 2, which requires at least one item.
			if (resultCode == Activity.RESULT_OK) {
				System.out.println("RESULT_OK............");
				// Each ConnctInfo from direct_data is converted with toChooseItem in list order,
				// and the whole list then goes to the grid.
				List<ChooseItem> c = new ArrayList<ChooseItem>();
				List<ConnctInfo> ds = (List<ConnctInfo>) data.getSerializableExtra("direct_data");
				if(ds != null){
					for (ConnctInfo info : ds) {
						c.add(info.toChooseItem());
						System.out.println("direct 222 playchannel is "
								+ info.getPlayChann());
					}
					screenFrame.setContentDataAndPlay(c);
				}
			}
		break;
		case 2:
			if(resultCode == Activity.RESULT_OK && data != null)
			{
				// The choose_device extra must already hold ChooseItem objects; a null or empty
				// list leaves the grid untouched.
				List<ChooseItem> list = (List<ChooseItem>)data.getSerializableExtra("choose_device");
				if(list != null && list.size() > 0)
				{
					screenFrame.setContentDataAndPlay(list);
				}
			}
			break;
		default:
			break;
		}
		// The base class receives every result after this fragment has handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void action(Intent intent) {
		if(intent != null)
		{
			String actionStr = intent.getAction();
			if("longse.action.PreviewActivity".equals(actionStr))
			{
				// 收到的消息为0时为成功接收 ，其他的为失败
				int result = intent.getIntExtra("longse.screenview.playerStatusBroadcastReceiverIntentResult", -1);

				int deviceplayeraction = intent.getIntExtra("deviceplayeraction", -1);
				if (deviceplayeraction == 4) {
					if (result == 0) {
						// 视频流成功切换
						int stream = intent.getIntExtra("longse.frame.screenview.streamidkey", -1);
						// 设置分辨率文本
						stream2SetText(stream);
					}
				}
			}else if("longse.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG".equals(actionStr)){
				/**
				 * 设备帐号被更改时跳出的对话框
				 */
				if(screenFrame != null)
				{
					screenFrame.closeAllScreen();
				}
				int ID = intent.getIntExtra("player_id",-1);
				String deviceId = intent.getStringExtra("player_deviceid");
				String deviceName = intent.getStringExtra("player_devicename");
				int playerAction = intent.getIntExtra("player_action",-1);
				if(playerAction == 10022)
				{
					if(changedDeviceAccountDialog == null)
					{
						changedDeviceAccountDialog = new ChangedDeviceAccoutInfoDialog(getActivity());
					}
					// An already visible dialog is left alone, so repeated broadcasts neither
					// reset its title nor show it twice.
					if(!changedDeviceAccountDialog.isShowing())
					{
						changedDeviceAccountDialog.setTitle(getString(R.string.changed_account_dialog,deviceName,deviceId));
						changedDeviceAccountDialog.setID(ID);
						changedDeviceAccountDialog.setDeviceId(deviceId);
						changedDeviceAccountDialog.show();
					}
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// The landscape layout applies only when the accelerometer rotation setting reads 1;
			// any other value forces the portrait layout, and if the setting is missing the
			// exception is caught and the layout stays as it is.
			int screenchange = Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
			LogUtil.e("screenchangescreenchange==",String.valueOf(screenchange));
		    if (screenchange == 1) {
		    	if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		    		//竖屏操作
		    		direvtTitle.setVisibility(View.VISIBLE);
		    		bottomView.setVisibility(View.VISIBLE);
		    		if(screenFrame != null)
					{
		    			// Portrait restores the title and bottom bar, sets the height to 0 and
		    			// adds a 48 dp top margin, the same values the non-rotating branch uses.
		    			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) screenFrame.getLayoutParams();
						lp.height = 0;
						lp.setMargins(0, DensityUtils.dp2px(getActivity(), 48), 0, 0);
						screenFrame.setLayoutParams(lp);
					}
		    	}
		    	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    		//横屏操作
		    		direvtTitle.setVisibility(View.GONE);
		    		bottomView.setVisibility(View.GONE);
		    		if(screenFrame != null)
					{
		    			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) screenFrame.getLayoutParams();
						// Landscape hides the title and bottom bar and lets the grid fill the
						// parent with no margins.
						lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
						lp.setMargins(0, 0, 0, 0);
						screenFrame.setLayoutParams(lp);
					}
		    	} 
		    	if(screenFrame != null)
		    	{
		    		// Called after the new params are set, and only in the auto-rotate branch.
		    		screenFrame.hvChanged();
		    	}
		    }else{
		    	direvtTitle.setVisibility(View.VISIBLE);
	    		bottomView.setVisibility(View.VISIBLE);
	    		if(screenFrame != null)
				{
	    			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) screenFrame.getLayoutParams();
					lp.height = 0;
					lp.setMargins(0, DensityUtils.dp2px(getActivity(), 48), 0, 0);
					screenFrame.setLayoutParams(lp);
				}
		    }
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		// Showing the tab starts from an empty grid with preview on; onHide and onDestroy also
		// close every pane but turn preview off.
		screenFrame.closeAllScreen();
		screenFrame.setShowNoSupportToast(false);
		screenFrame.setPreView(true);
	}

	@Override
	public void onHide() {
		super.onHide();
		screenFrame.closeAllScreen();
		screenFrame.setShowNoSupportToast(false);
		screenFrame.setPreView(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		screenFrame.closeAllScreen();
		screenFrame.setShowNoSupportToast(false);
		screenFrame.setPreView(false);
	}

	@Override
	public List<String> getActions() {
		// Subscribes only to the quit action handled in action(String, Intent, BroadcastReceiver)
		// below.
		List<String> actions = new ArrayList<>();
		actions.add("com.longse.freeip.action.quitapp");
		return actions;
	}

	@Override
	public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
		super.action(action, intent, broadcastReceiver);
		if("com.longse.freeip.action.quitapp".equals(action))
		{
			// On quit, panes close before clearResource runs, and the base handler runs first.
			screenFrame.closeAllScreen();
			screenFrame.clearResource();
		}
	}

}
