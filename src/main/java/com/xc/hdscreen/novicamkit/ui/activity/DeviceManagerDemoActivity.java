/*
 * Steps through a four-page usage guide in one activity: each page has its own view, demo1 to
 * demo4, and a tap on one hides it, swaps the shared image to the next picture and shows the next
 * view, until demo4 closes the activity. On start it stores true under "isfirststart_1" and sets
 * the status_top spacer's height from getStatusHeight.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.utils.StringCache;

public class DeviceManagerDemoActivity extends BaseActivity implements OnClickListener
{
	/**
	 * 启动使用说明页
	 * 
	 * */
	public static void startDeviceManagerDemoActivity(Context context)
	{
		Intent starter = new Intent(context, DeviceManagerDemoActivity.class);
		context.startActivity(starter);
	}

	private ImageView img;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		this.setStatusColor(0);
		super.onCreate(savedInstanceState);
		// Saved as soon as the guide opens, so it is set even if the user leaves before the last
		// page.
		StringCache.getInstance().saveBooleanPreference("isfirststart_1",true);
		this.setContentView(R.layout.device_manager_demo_fg_layout);
		img = (ImageView) this.findViewById(R.id.img);
		img.setImageResource(R.drawable.device_demo1);
		// Only demo1 is made visible here; demo2 to demo4 are made visible only by a tap on the
		// page before them.
		this.findViewById(R.id.demo1).setVisibility(View.VISIBLE);
		this.findViewById(R.id.demo1).setOnClickListener(this);
		this.findViewById(R.id.demo2).setOnClickListener(this);
		this.findViewById(R.id.demo3).setOnClickListener(this);
		this.findViewById(R.id.demo4).setOnClickListener(this);

		View top = this.findViewById(R.id.status_top);
		// The spacer's height is set to the value of getStatusHeight.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) top.getLayoutParams();
		lp.height = this.getStatusHeight();
		top.setLayoutParams(lp);
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			// Example: a tap on demo1 hides it, shows device_demo2 and makes demo2 visible; demo2
			// leads to demo3 the same way, demo3 to demo4.
			case R.id.demo1:
				v.setVisibility(View.GONE);
				img.setImageResource(R.drawable.device_demo2);
				this.findViewById(R.id.demo2).setVisibility(View.VISIBLE);
				break;
			case R.id.demo2:
				v.setVisibility(View.GONE);
				img.setImageResource(R.drawable.device_demo3);
				this.findViewById(R.id.demo3).setVisibility(View.VISIBLE);
				break;
			case R.id.demo3:
				v.setVisibility(View.GONE);
				img.setImageResource(R.drawable.device_demo4);
				this.findViewById(R.id.demo4).setVisibility(View.VISIBLE);
				break;
			case R.id.demo4:
				this.finish();
				break;
		}
	}
}
