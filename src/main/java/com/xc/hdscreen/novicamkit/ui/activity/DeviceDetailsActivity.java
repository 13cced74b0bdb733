/*
 * Shows the details of one device, passed in as a Node extra, and lets the user rename it, move it
 * to another group, view its members and channels, toggle its alarm, open the cloud service or
 * delete it. onCreate fills the views once from the node's device info and asks for the bound-user
 * list, and onResume asks for the device's settings each time the screen comes back. Replies come
 * into action(), which branches on the same action names that getActions lists. The alarm state
 * lives only in alertCheck's drawable level, which onClick reads to pick the value to send and
 * which is changed only when a settings reply is parsed.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.annotation.Node;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.DeviceNativeInfo;
import com.xc.hdscreen.novicamkit.bean.MemberBean;
import com.xc.hdscreen.novicamkit.manage.DeviceControllerManager;
import com.xc.hdscreen.novicamkit.manage.DeviceNativeManager;
import com.xc.hdscreen.novicamkit.manage.GroupManager;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDetailsActivity  extends BaseActivity implements OnClickListener
{
	private static final String TAG="DeviceDetailsActivity";

	/**
	 * The device shown; after onCreate gets past its check it and its device info are non-null, so
	 * later methods read them without checks.
	 */
	private Node node;
	/**
	 * Set only by showContent from the online status; stays false when that status is null, which
	 * makes the alarm toggle show the offline toast.
	 */
	private boolean isDeviceOn = false;
	private ImageView vipImg;
	private ImageView device_img;
	private TextView device_serial;
	private TextView device_type;
	private ImageView device_online_status;
	private TextView device_name;
	private TextView group;
	private TextView dev_share;
    private TextView dev_channel;
	private ImageView alertCheck;
	private LinearLayout cloudAlbum;

	private DeviceNativeManager deviceNativeManager;
	/**
	 * Group id of the device; "1" hides the share row and the group arrow, and makes taps on the
	 * group row do nothing.
	 */
	private String cateId;


	public static void startDeviceDetailsActivity(Context context,Node node)
	{
		// A null context or node starts nothing; the node goes in under the key "node", which
		// onCreate reads back with getSerializableExtra.
		if(context == null || node == null)
		{
			return;
		}

		Intent intent;
		intent = new Intent(context, DeviceDetailsActivity.class);
		intent.putExtra("node",node);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		deviceNativeManager = DeviceNativeManager.getInstance();

		Intent intent = this.getIntent();
		if(intent != null && intent.hasExtra("node"))
		{
			this.node = (Node) intent.getSerializableExtra("node");
		}

		// Finishes before setContentView, so no view is looked up and no request is sent for a
		// missing device.
		if(node == null || node.getDeviceInfo() == null)
		{
			finish();
			return;
		}

		this.setContentView(R.layout.activity_device_details);

		TitleView titleview = (TitleView) findViewById(R.id.title);
		titleview.setTitle(R.string.device_details);
		titleview.setLeftButtonOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});

		device_img = (ImageView) this.findViewById(R.id.device_img);
		device_serial = (TextView) this.findViewById(R.id.device_serial);
		device_type = (TextView) this.findViewById(R.id.device_type);
		device_online_status = (ImageView) this.findViewById(R.id.device_online_status);
		device_name = (TextView) this.findViewById(R.id.device_name);
		group = (TextView) this.findViewById(R.id.group);
		dev_share = (TextView) this.findViewById(R.id.dev_share);
        dev_channel =(TextView) this.findViewById(R.id.dev_channel);
		alertCheck = (ImageView) this.findViewById(R.id.alert_check);
		vipImg=(ImageView) this.findViewById(R.id.img_vip);
		cloudAlbum=(LinearLayout) this.findViewById(R.id.cloud_picture);
		this.findViewById(R.id.device_name_layout).setOnClickListener(this);
		this.findViewById(R.id.group_layout).setOnClickListener(this);
		this.findViewById(R.id.dev_share_layout).setOnClickListener(this);
        this.findViewById(R.id.dev_channel_layout).setOnClickListener(this);
		this.findViewById(R.id.del_dev).setOnClickListener(this);
		alertCheck.setOnClickListener(this);
		findViewById(R.id.cloud_service).setOnClickListener(this);
		cloudAlbum.setOnClickListener(this);
		// openVip runs before showContent; it shows the VIP badge and the cloud album row only
		// when getUseS3 is "1" and hides both for any other value.
		openVip();
		showContent();

		String serial = node.getDeviceInfo().getEqupId();
		if(serial != null)
		{
			// The bound-user reply dismisses this dialog in action() and writes the member count
			// into dev_share.
			this.showProgressDialog();
			DeviceControllerManager.getInstance().getBindDeviceUserList(serial);
		}
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		// onResume also runs right after onCreate and on each return from the rename, group or
		// member screens, so the settings are fetched again every time; the alarm icon is updated
		// when the reply arrives.
		this.showProgressDialog();
		requestDeviceInfo();
	}

	private void openVip() {
		String vip=node.getDeviceInfo().getUseS3();
		vipImg.setVisibility(vip.equals("1")?View.VISIBLE:View.GONE);
		cloudAlbum.setVisibility(vip.equals("1")?View.VISIBLE:View.GONE);
	}

	private void showContent()
	{
		String deviceType = node.getDeviceInfo().getEquoModleStr();
		if(deviceType != null)
		{
			device_type.setText(deviceType);
			// "IPC" hides the channel row and picks fish_detail for detail type "IPC_5", else
			// ipc_detail; any other non-null type gets nvr_detail, and a null type leaves the
			// image and the type text unchanged.
			if("IPC".equals(deviceType))
			{
				this.findViewById(R.id.dev_channel_layout).setVisibility(View.GONE);
				String des=node.getDeviceInfo().getDeviceDetatilType();
				if("IPC_5".equals(des)){
					device_img.setImageResource(R.drawable.fish_detail);
				}else {
					device_img.setImageResource(R.drawable.ipc_detail);
				}
			}
			else
			{
				device_img.setImageResource(R.drawable.nvr_detail);
			}
		}

		cateId = node.getDeviceInfo().getCateId();
		if(cateId.equals("1"))//默认设备不能进入设置分组
		{
			this.findViewById(R.id.dev_share_layout).setVisibility(View.GONE);
			this.findViewById(R.id.group_right_arrows).setVisibility(View.INVISIBLE);
		}

		String serial = node.getDeviceInfo().getEqupId();
		if(serial != null)
		{
			device_serial.setText(getString(R.string.serial_text_format, serial));
		}

		String onlineStatus = node.getDeviceInfo().getIfOnLine();
		if(onlineStatus != null)
		{
			// Only the string "1" counts as online; any other value shows the off icon.
			if("1".equals(onlineStatus))
			{
				isDeviceOn = true;
				device_online_status.setImageResource(R.drawable.net_add_dev_state_on_3x);
			}
			else
			{
				isDeviceOn = false;
				device_online_status.setImageResource(R.drawable.net_add_dev_state_off_3x);
			}
		}

		String deviceName = node.getDeviceInfo().getDeviceName();
		if(deviceName != null)
		{
			device_name.setText(deviceName);
		}

		String cateName = node.getDeviceInfo().getCateName();
		if(cateName != null)
		{
			group.setText(cateName);
		}


		// The channel count is written unconditionally, unlike the other fields.
		dev_channel.setText(String.valueOf(node.getDeviceInfo().getChannelSum()));
		LogUtil.e("DeviceInfo()------------------------------",String.valueOf(node.getDeviceInfo()));
	}

	private void  requestDeviceInfo(){
		// The same request is sent again from action() when a getsessionsuccess reply comes in.
		deviceNativeManager.getDeviceSetting(node.getDeviceInfo().getEqupId(),node.getDeviceInfo().getLocalUser(),node.getDeviceInfo().getLocalPwd());
	}
	/**
	 * Last settings from a getnadevpa reply, or the result of parsing a setnadevpa reply; it is
	 * the base object for the next parseParam.
	 */
	private DeviceNativeInfo deviceData;


	/**
	 * Level 1 means alarm on and level 0 off; a null argument leaves the icon as it is.
	 */
	private void loadingDevicedata(DeviceNativeInfo deviceData){
		if(deviceData!=null){
			LogUtil.e("deviceInfo==",deviceData.toString());
			if(deviceData.isAlarmOn()){
				alertCheck.setImageLevel(1);
			}else
				alertCheck.setImageLevel(0);
		}

	}

	/**
	 * Distinct codes (144 and 283) so onActivityResult can tell the rename result from the group
	 * result.
	 */
	private static final int CHANGE_DEVICE_NAME_REQUEST = 0x00000090;
	private static final int CHANGE_DEVICE_GROUP_REQUEST = 0x0000011b;

	/**
	 * Replaced by the list in the bound-user reply; its size is what the share row shows.
	 */
	private List<MemberBean> sharedData=new ArrayList<>();
	/**
	 * Reused across toggles; only the key alarmOn is ever put, so each toggle overwrites the
	 * previous value.
	 */
	private Map<String,Object> setDeviceParam=new HashMap<>();
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.device_name_layout:
			{
				if(node != null)
				{
					// Opens the input screen with the current name as its starting text and the
					// device id; the new name comes back under CHANGE_DEVICE_NAME_REQUEST.
					InputSomethingTextActivity.startInputSomethingTextActivityForResult(this,
												this.getString(R.string.change_dev_name),
												this.getString(R.string.change_dev_name_tips), 
												device_name.getText().toString().trim(), 
												150, 
												CHANGE_DEVICE_NAME_REQUEST,
												node.getDeviceInfo().getEqupId());
				}
			}
				break;
			case R.id.group_layout:
			{
				// Taps are ignored for the group with id "1".
				if(node != null && !cateId.equals("1"))
				{
					Intent intent=new Intent(this,ChooseGroupActivity.class);
					intent.putExtra("group_edit_only",true);
					intent.putExtra("deviceid", node.getDeviceInfo().getEqupId());
					intent.putExtra("devicename", node.getDeviceInfo().getDeviceName());
					startActivityForResult(intent, CHANGE_DEVICE_GROUP_REQUEST);
				}
			}
				break;
			case R.id.dev_share_layout:
			{
				Intent intent=new Intent(this,DeviceUseMemberActivity.class);
				intent.putExtra("equpInfo",node.getDeviceInfo());
				startActivity(intent);
			}
				break;
            case R.id.dev_channel_layout:
			{
				if(node != null && node.getDeviceInfo() != null)
				{
					ChannelListActivity.startChannelListActivity(this,
																 node.getDeviceInfo().getInfoEntitys());
				}
			}
			break;
			case R.id.alert_check:
			{
				LogUtil.e("DeviceDetailsActivity-----isDeviceOn",String.valueOf(isDeviceOn));
				// An offline device gets a toast and no request or progress dialog.
				if(!isDeviceOn)
				{
					ToastUtils.ToastMessage(this,getString(R.string.device_is_off));
					return;
				}
				if(node != null && node.getDeviceInfo() != null)
				{
					this.showProgressDialog();
					LogUtil.e("DeviceDetailsActivity-----alertCheckgetLevel()",String.valueOf(alertCheck.getDrawable().getLevel()));
					// Example: icon at level 1 sends alarmOn=false, icon at level 0 sends
					// alarmOn=true; the icon is not changed here but only after the setnadevpa
					// reply is parsed.
					if (alertCheck.getDrawable().getLevel() == 1) {
						setDeviceParam.put("alarmOn",false);
						deviceNativeManager.setDeviceSetting(node.getDeviceInfo().getEqupId(), node.getDeviceInfo().getLocalUser(), node.getDeviceInfo().getLocalPwd(), setDeviceParam);

					} else
					{
						setDeviceParam.put("alarmOn",true);
						deviceNativeManager.setDeviceSetting(node.getDeviceInfo().getEqupId(), node.getDeviceInfo().getLocalUser(), node.getDeviceInfo().getLocalPwd(), setDeviceParam);
					}

				}
			}
				break;
			case R.id.cloud_service:
			{
				Action.startServiceActivity(this, node);
			}
			break;
			case R.id.del_dev:
			{
				// Deletion needs confirmation; the deldevice reply either refreshes the group list
				// and closes this screen, or shows the failure message.
				if(node != null && node.getDeviceInfo() != null)
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(R.string.deleteDevice);
					alert.setMessage(R.string.ensuredelete);
					alert.setPositiveButton(R.string.positive,
							new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									String deviceId = node.getDeviceInfo().getEqupId();
									if(deviceId != null)
									{
										DeviceDetailsActivity.this.showProgressDialog();
										DeviceControllerManager.getInstance().breakDeviceAction(deviceId);
									}
									dialog.dismiss();
								}
							});
					alert.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}
					});
					alert.show();
				}
			}
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results and results without data are ignored.
		if(resultCode == RESULT_OK && data != null)
		{
			if(requestCode == CHANGE_DEVICE_NAME_REQUEST)
			{
				String name = data.getStringExtra("input_something");
				if(name != null)
				{
					device_name.setText(name);
					// The rename only updates the label here; the group device list is re-fetched
					// with the same arguments used after a deletion.
					GroupManager.getInstance().getGroupDevice(0, 0, 1);
				}
			}
			else if (requestCode == CHANGE_DEVICE_GROUP_REQUEST)
			{
				// The new group name comes back under "change_group_only"; null leaves the label
				// unchanged.
				String groupName=data.getStringExtra("change_group_only");
				if(groupName!=null)
					group.setText(groupName);

			}
		}
	}
	
	@Override
	public List<String> getActions() 
	{
		// Every name here has a branch in action(); a new action needs both an entry here and a
		// branch there.
		List<String> actions = new ArrayList<String>();
		actions.add("com.longse.freeip.getbinddeviceuserlistaction");
		actions.add("com.longse.freeip.deldevice");
		actions.add("com.longse.freeip.getnadevpa");
		actions.add("com.longse.freeip.setnadevpa");
		actions.add("com.longse.freeip.getsessionsuccess");
		return actions;
	}
	
	@Override
	public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) 
	{
		super.action(action, intent, broadcastReceiver);
		// Dismissed for every reply, success or failure, before any branching.
		this.dismissProgressDialog();
		
		// Only 200 counts as success; a missing result extra gives -1 and goes to the error
		// branch. code is read under the action name itself and is only logged.
		int result = intent.getIntExtra("com.longse.freeipresultKey", -1);
		int code = intent.getIntExtra(action, -1);
		LogUtil.debugLog("devicedetails##action = %s , result = %d,code = %d", action, result,code);
		if(result == 200)
		{
			LogUtil.debugLog("devicedetails##action = %s , success action result = %d,code = %d", action, result,code);
			if("com.longse.freeip.getbinddeviceuserlistaction".equals(action))
			{
				Bundle bundle = intent.getBundleExtra("responseDatakey");
				if(bundle != null)
				{
					this.sharedData =  (List<MemberBean>) bundle.getSerializable("responseDatakey");
				}

				// When the bundle lacks the list, getSerializable gives null and the count is not
				// changed.
				if(sharedData != null)
				{
					dev_share.setText(String.valueOf(sharedData.size()));
				}
			}
			else if("com.longse.freeip.deldevice".equals(action))
			{
				LogUtil.debugLog("devicedetails##action = %s , del device action result = %d,code = %d", action, result,code);
				GroupManager.getInstance().getGroupDevice(0, 0, 1);
				// After a deletion the group device list is re-fetched and this screen closes.
				finish();
			} else if (action.equals("com.longse.freeip.getnadevpa")){
				this.dismissProgressDialog();
				Bundle bundle=intent.getBundleExtra("responseDatakey");
				if(bundle != null)
				{
					this.deviceData =  (DeviceNativeInfo) bundle.getSerializable("responseDatakey");
					loadingDevicedata(deviceData);
				}
			} else if (action.equals("com.longse.freeip.getsessionsuccess")){
				requestDeviceInfo();

			}else if (action.equals("com.longse.freeip.setnadevpa"))
			{
				LogUtil.e( "设置设备成功");
				this.dismissProgressDialog();
				Bundle bundle=intent.getBundleExtra("responseDatakey");
				if(bundle != null)
				{
					String deviceSetJson= bundle.getString("responseDatakey");
					if (deviceSetJson!=null){
						// The setnadevpa reply is a JSON string. parseParam is called on the
						// current deviceData, or a new one when no settings arrived, and its
						// result replaces it.
						this.deviceData =(deviceData == null ? new DeviceNativeInfo() : deviceData).parseParam(deviceSetJson);
						loadingDevicedata(deviceData);
					}
				}




			}

		}
		else
		{
			LogUtil.debugLog("devicedetails##action = %s , error result = %d,code = %d", action, result,code);
			// Only a failed deletion gives the user a message; other failures are only logged.
			if("com.longse.freeip.deldevice".equals(action))
			{
				Bundle bundle = intent.getBundleExtra("responseDatakey");
				if(bundle != null)
				{
					String fialureMsg = String.valueOf(bundle.getSerializable("responseDatakey"));
					ToastUtils.ToastMessage(this, fialureMsg);
				}
			}
		}
	}
	
}
