/*
 * Lists demo devices and plays a recording for the chosen device and hour. onCreateView sets up
 * the list and a 0–23 hour picker, then asks TestDeviceControllerManager for the device list.
 * Replies arrive as broadcasts for the two actions returned by getActions and are handled in
 * action. Picking a device, or changing the hour once a device is chosen, requests a video URL,
 * which action plays in the VideoView. onHide stops playback.
 */
package com.xc.hdscreen.novicamkit.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.VideoView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseFragment;
import com.xc.hdscreen.novicamkit.bean.DemoInfo;
import com.xc.hdscreen.novicamkit.manage.TestDeviceControllerManager;
import com.xc.hdscreen.novicamkit.ui.activity.MainActivity;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 演示设备：列出云端的演示设备，选中设备和小时后播放该小时的录像
 */
public class DemoFragment extends BaseFragment implements AdapterView.OnItemClickListener, NumberPicker.OnValueChangeListener {

	private static final String DEMO_LIST_ACTION = "com.longse.freeip.getdemodeviceparams";
	private static final String DEMO_URL_ACTION = "com.longse.freeip.getdemodeviceurlaction";
	// 请求的码流：主码流
	private static final String STREAM = "0";

	private TestDeviceControllerManager controllerManager;
	/**
	 * The ArrayAdapter is built over this same list, so clearing and refilling it and then
	 * notifying the adapter is how the visible list changes.
	 */
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private NumberPicker hour;
	private VideoView video;
	// 选中的设备名，未选时为null
	private String chosen;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_demo_layout, null);
		TitleView title = (TitleView) v.findViewById(R.id.demo_title);
		title.setTitle(R.string.menu_demo);
		title.setTitleLeftDrawable(R.drawable.icon_index_menu_3x);
		title.setLeftButtonOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity) getActivity()).openMenu();
			}
		});
		video = (VideoView) v.findViewById(R.id.demo_video);
		hour = (NumberPicker) v.findViewById(R.id.demo_hour);
		hour.setMinValue(0);
		hour.setMaxValue(23);
		// The picker starts at the current hour of the day, e.g. 14 at 2:30 pm, which fits the
		// 0–23 range set above.
		hour.setValue(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		hour.setOnValueChangedListener(this);
		adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names);
		ListView list = (ListView) v.findViewById(R.id.demo_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		controllerManager = TestDeviceControllerManager.getInstance();
		// The dialog is dismissed in action when either reply arrives.
		showProgressDialog();
		controllerManager.actionGetDemoDeviceParams();
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// chosen is set before requestVideo, which sends it as the device name.
		chosen = names.get(position);
		controllerManager.scanDeviceVideo(chosen);
		requestVideo();
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Hour changes made before any device is picked send nothing.
		if (chosen != null) {
			requestVideo();
		}
	}

	private void requestVideo() {
		showProgressDialog();
		// The hour goes out as plain text without padding, e.g. "9".
		controllerManager.getDemoDeviceAction(chosen, String.valueOf(hour.getValue()), STREAM);
	}

	@Override
	public void onHide() {
		super.onHide();
		video.stopPlayback();
	}

	@Override
	public List<String> getActions() {
		List<String> list = new ArrayList<String>();
		list.add(DEMO_LIST_ACTION);
		list.add(DEMO_URL_ACTION);
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void action(String action, Intent intent, BroadcastReceiver receiver) {
		super.action(action, intent, receiver);
		// Every reply closes the progress dialog, whatever its result.
		dismissProgressDialog();
		// A missing result extra becomes -1 and falls into the generic failure toast.
		int result = intent.getIntExtra("com.longse.freeipresultKey", -1);
		Bundle b = intent.getBundleExtra("responseDatakey");
		// A 200 reply on the list action rebuilds names; a 200 reply on any other action (only the
		// URL action is registered) carries the URL. 401 shows the server's text, and anything
		// else shows intent_or_web. For 200 and 401 the bundle is read without a null check, so it
		// has to be present.
		if (result == 200 && DEMO_LIST_ACTION.equals(action)) {
			names.clear();
			for (DemoInfo info : (List<DemoInfo>) b.getSerializable("responseDatakey")) {
				names.add(info.getDeviceName());
			}
			adapter.notifyDataSetChanged();
		} else if (result == 200) {
			video.setVideoURI(Uri.parse(b.getString("responseDatakey")));
			video.start();
		} else if (result == 401) {
			ToastUtils.ToastMessage(getContext(), b.getString("responseDatakey"));
		} else {
			ToastUtils.ToastMessage(getContext(), getString(R.string.intent_or_web));
		}
	}
}
