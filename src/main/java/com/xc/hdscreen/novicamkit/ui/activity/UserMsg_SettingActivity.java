/*
 * Edits one profile field, the nickname or the real name, chosen by the "type" extra, with the
 * current value from the "user" extra filled in. Saving trims and checks the text, shows a
 * progress dialog and asks UserControllerManager to send the change, whose broadcast result
 * arrives in action(). A 200 result shows the server's message, writes the new value into the
 * cached UserInfo that UserMessageActivity reads on resume, and closes the screen.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.UserInfo;
import com.xc.hdscreen.novicamkit.manage.UserControllerManager;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用戶名詳情
 */
public class UserMsg_SettingActivity extends BaseActivity
{
	private ImageView delete_all;
	private EditText detail_msg;
	/**
	 * Indexed by TYPE, so 0 selects change_nick and 1 selects change_real.
	 */
	private int[] titlegroup = {R.string.change_nick, R.string.change_real, R.string.help};
	/**
	 * Starts as the passed-in value and is replaced by the trimmed input on save; action() writes
	 * this field into the cache, so it must still hold the submitted text when the result arrives.
	 */
	private String detail;
	private TitleView titleView;
	/**
	 * Stays -1 until findViews reads the type extra; only 0 and 1 have edit behaviour.
	 */
	private int TYPE = -1;
	public static final int User_nickName_setting = 0;
	public static final int User_relname_setting = 1;
	private UserControllerManager userControllerManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setStatusColor(R.color.bg_top);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information__setting);
		findViews();
		// The manager is used only from check(), which runs on a click after onCreate, so getting
		// it after findViews is enough.
		this.userControllerManager = UserControllerManager.getInstance();
	}

	public void findViews()
	{
		Intent i = getIntent();
		TYPE = i.getIntExtra("type", -1);
		detail = i.getStringExtra("user");

		titleView = (TitleView) findViewById(R.id.title_information);
		detail_msg = (EditText) findViewById(R.id.detail_msg);
		delete_all = (ImageView) findViewById(R.id.delete_all);
		titleView.setTitleRightText(R.string.save_change);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();

			}
		});
		switch(TYPE)
		{
		case User_nickName_setting:
			detail_msg.setText(detail);
			break;
		case User_relname_setting:
			detail_msg.setText(detail);
			break;
		default:
			break;

		}
		titleView.setTitle(getString(titlegroup[TYPE]));
		titleView.setRightTextOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				check();

			}
		});
		delete_all.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clears the input in place without touching detail, which is read again only on
				// save.
				detail_msg.getText().clear();
			}
		});
	}

	private void check()
	{
		detail = detail_msg.getText().toString().trim();
		// Input that is empty after trimming, such as three spaces, is refused with a toast and
		// nothing is sent.
		if(TextUtils.isEmpty(detail))
		{
			ToastUtils.ToastMessage(this, getString(R.string.content_null));
		} else
		{
			switch(TYPE)
			{
			case User_nickName_setting:
				// The progress dialog stays up until action() receives a result code it handles.
				showProgressDialog();
				userControllerManager.setNickNameAction(detail);
				break;
			case User_relname_setting:
				showProgressDialog();
				userControllerManager.setRealNameAction(detail);
				break;
			}

		}
	}

	@Override
	public List<String> getActions()
	{
		List<String> list = new ArrayList<String>();
		// Both setting actions are listed so the result of either request reaches action().
		list.add("com.longse.freeip.setnicknameaction");
		list.add("com.longse.freeip.setrealnameaction");
		return list;
	}

	@Override
	public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver)
	{
		super.action(action, intent, broadcastReceiver);
		// A missing result extra gives -1, which matches no case.
		int resultCode = intent.getIntExtra("com.longse.freeipresultKey", -1);
		switch(resultCode)
		{
		case 200:
			dismissProgressDialog();
			// Any action other than the nickname one is treated as the real-name result.
			if(action.equals("com.longse.freeip.setnicknameaction"))
			{
				// The server message is a bundle extra under responseDatakey holding a
				// serializable string under the same key; without the bundle no toast is shown.
				Bundle bunlde = intent.getBundleExtra("responseDatakey");
				LogUtil.debugLog("##UserMsg_SettingActivity bunlde===" + bunlde);
				if(bunlde != null)
				{
					String msg = (String) bunlde.getSerializable("responseDatakey");
					ToastUtils.ToastMessage(this, msg);
				}
				UserInfo userInfo = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
				LogUtil.debugLog("##UserMsg_SettingActivity userinfo===" + userInfo);
				userInfo.setSubName(detail);
				// Storing the changed profile back in the shared cache lets UserMessageActivity
				// show the new value on its next onResume.
				StringCache.getInstance().saveBusinessDate("userInfo", userInfo);
				finish();
			} else
			{
				Bundle bunlde = intent.getBundleExtra("responseDatakey");
				LogUtil.debugLog("##UserMsg_SettingActivity bunlde2===" + bunlde);
				if(bunlde != null)
				{
					String msg = (String) bunlde.getSerializable("responseDatakey");
					ToastUtils.ToastMessage(this, msg);
				}
				UserInfo userInfo = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
				LogUtil.debugLog("##UserMsg_SettingActivity userinfo2===" + userInfo);
				userInfo.setRealName(detail);
				StringCache.getInstance().saveBusinessDate("userInfo", userInfo);
				finish();
			}
			break;
		case 401:
			dismissProgressDialog();
			ToastUtils.ToastMessage(this, getString(R.string.system_error));
			break;
		case 601:
			dismissProgressDialog();
			ToastUtils.ToastMessage(this, getString(R.string.system_error));
			break;

		}
	}

}
