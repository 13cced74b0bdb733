/*
 * Shows the activity_tips screen, titled reset_device, and relays the three values wifi, wifiPwd
 * and wifiType from whoever launched it on to SearchDeviceActivity. startTipsActivity packs them
 * as extras, getIntentdata reads them back in onCreate, and the next button passes them on before
 * closing this screen.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.p2pVideo.NativeMediaPlayer;

public class TipsActivity extends BaseActivity implements View.OnClickListener {

	private Button nextStep;
	private String ssid = "";
	private String wifiPwd = "";
	private String wifiType = "";
	
	/**
	 * The extra keys wifi, wifiPwd and wifiType must match the keys read back in getIntentdata.
	 */
	public static void startTipsActivity(Context ctx,String wifi,String wifiPwd,String wifiType){
		Intent intent = new Intent(ctx, TipsActivity.class);
		intent.putExtra("wifi", wifi);
		intent.putExtra("wifiPwd", wifiPwd);
		intent.putExtra("wifiType", wifiType);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentdata();
		setContentView(R.layout.activity_tips);

		TitleView titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle(R.string.reset_device);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initWedget();
	}

	/**
	 * A missing extra gives null here, replacing the empty-string default of the field.
	 */
	private void getIntentdata() {
		Intent i = getIntent();
		ssid = i.getStringExtra("wifi");
		wifiPwd = i.getStringExtra("wifiPwd");
		wifiType = i.getStringExtra("wifiType");
	}
	
	private void initWedget() {
		nextStep = (Button) findViewById(R.id.nextSearch);
		nextStep.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nextSearch:
			// JniDeleteAllLocalDevices runs before the search screen starts, and finish then
			// closes this screen so back from the search does not return here.
			NativeMediaPlayer.JniDeleteAllLocalDevices();
			SearchDeviceActivity.startSearchActivity(this, ssid, wifiPwd,wifiType);
			finish();
			break;
		}
	}

}
