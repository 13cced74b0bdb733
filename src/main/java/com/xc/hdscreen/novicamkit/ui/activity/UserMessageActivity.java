/*
 * Shows the signed-in user's profile from the cached UserInfo and lets the user change the avatar
 * or open editors for nickname, real name and password. An avatar change runs as a chain: the
 * picker dialog starts the camera or the gallery, onActivityResult sends the image to the system
 * crop activity, and the crop result is saved as a JPEG and posted by UploadUserIconTask on a
 * background thread. That task reports back only through MyHandler messages, and broadcast results
 * handled in action() refresh the fields from the cache.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.UserInfo;
import com.xc.hdscreen.novicamkit.manage.UserControllerManager;
import com.xc.hdscreen.novicamkit.ui.dialog.PicChangeDialog;
import com.xc.hdscreen.novicamkit.ui.views.CircleImageView;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.FileUtil;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserMessageActivity extends BaseActivity implements View.OnClickListener
{
	private TitleView titleView;
	private CircleImageView circleImageView;
	private TextView username, name_nick, name_real, email_addr;
	private Context context;
	private PicChangeDialog picChangeDialog;
	private LinearLayout nickname_rel;
	private RelativeLayout realname_rel;
	private RelativeLayout change_psw_rel;
	private View password_view;
	private String userIconDir;
	private UserControllerManager userControllerManager;

	/**
	 * Request codes tell onActivityResult which of the three started activities is returning, so
	 * they must stay distinct.
	 */
	private final int requestCamera = 403;
	private final int requestSystemPic = 1003;
	private final int resultCrop = 1024;
	/**
	 * The camera output file is set just before the capture intent starts and is read back when
	 * the camera returns.
	 */
	private File tempFile = null;
	private File tempDir = null;
	/**
	 * Name of the last cropped icon written to tempDir; the upload path is rebuilt from it.
	 */
	private String tempIconName = "";
	private MyHandler handler;
	/**
	 * Holds the last cropped bitmap so MyHandler can show it once the upload succeeds.
	 */
	private Bitmap photo;
	private String name;
	private View include_icon;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setStatusColor(0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		this.userControllerManager = UserControllerManager.getInstance();
		this.context = this;
		findViews();
		// The icon folder lives under the external storage root; setPicToView rebuilds the same
		// path for the upload, so both must change together.
		this.userIconDir = Environment.getExternalStorageDirectory().getPath();
		String path = userIconDir + "/freeipIcon";
		tempDir = FileUtil.getDir(path);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The profile is read from the shared cache on each resume, so values saved by
		// UserMsg_SettingActivity appear when the user returns here.
		UserInfo userInfo = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
		if(userInfo != null)
		{
			name_nick.setText(userInfo.getSubName());
			name_real.setText(userInfo.getRealName());
			email_addr.setText(userInfo.getEmail());
			// The header shows the nickname unless the displayed nickname is the literal text
			// "null", in which case the email is used instead.
			if(!name_nick.getText().equals("null"))
			{
				username.setText(userInfo.getSubName());
			} else
			{
				username.setText(userInfo.getEmail());
			}
			ImageLoader.getInstance().displayImage(userInfo.getUserIconPath(), circleImageView);
		} else
		{
			// Without a cached profile there is nothing to show, so the screen closes.
			username.setText(R.string.please_login);
			finish();
		}

	}

	private void findViews()
	{
		titleView = (TitleView) findViewById(R.id.msg_set_title);
		circleImageView = (CircleImageView) findViewById(R.id.pic);
		username = (TextView) findViewById(R.id.username);
		name_nick = (TextView) findViewById(R.id.name_nick);
		name_real = (TextView) findViewById(R.id.name_real);
		email_addr = (TextView) findViewById(R.id.email_textview);
		titleView.setTitle(R.string.msg_person);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		titleView.setBackgroundResource(android.R.color.transparent);
		nickname_rel = (LinearLayout) findViewById(R.id.nickname_rel);
		realname_rel = (RelativeLayout) findViewById(R.id.realname_rel);
		change_psw_rel = (RelativeLayout) findViewById(R.id.changepsw_rel);
		password_view = findViewById(R.id.password_view);
		String refresh_token = StringCache.getInstance().queryCache("refresh_token", "");
		String token = StringCache.getInstance().queryCache("token", "");
		LogUtil.e("MsgAc--------ref_token", TextUtils.isEmpty(refresh_token) ? "empty" : "present");
		// A cached refresh token or access token hides the change-password row and its divider;
		// the row stays only when both are empty.
		if(!TextUtils.isEmpty(refresh_token) || !TextUtils.isEmpty(token))
		{
			change_psw_rel.setVisibility(View.GONE);
			password_view.setVisibility(View.GONE);
		}
		include_icon = findViewById(R.id.include_icon);
		nickname_rel.setOnClickListener(this);
		realname_rel.setOnClickListener(this);
		change_psw_rel.setOnClickListener(this);
		findViewById(R.id.test_version).setOnClickListener(this);
		circleImageView.setOnClickListener(this);
		// The dialog must exist before setCameraClick and setPitureClick route its buttons to this
		// activity's onClick.
		createDialog();
		picChangeDialog.setCameraClick(this);
		picChangeDialog.setPitureClick(this);

		// Bound to the calling thread's looper, which is the UI thread because findViews runs from
		// onCreate; UploadUserIconTask posts here so view changes leave the upload thread.
		this.handler = new MyHandler(Looper.myLooper());
	}

	public void createDialog()
	{
		picChangeDialog = new PicChangeDialog(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.pic:
			picChangeDialog.show();
			break;
		case R.id.nickname_rel:
			// The editor gets the currently displayed text as its starting value and a type
			// constant that picks which field it edits.
			Action.startUserMsg_SettingActivity(this, UserMsg_SettingActivity.User_nickName_setting,
					name_nick.getText().toString());
			break;
		case R.id.realname_rel:
			Action.startUserMsg_SettingActivity(this, UserMsg_SettingActivity.User_relname_setting,
					name_real.getText().toString());
			break;
		case R.id.changepsw_rel:
			Action.startChangePswActivity(this);
			break;
		case R.id.choose_picture:
			// 调用隐式意图，选择系统自带的图片。

			Intent picintent = new Intent(Intent.ACTION_PICK, null);
			picintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(picintent, requestSystemPic);
			if(picChangeDialog.isShowing())
			{
				picChangeDialog.dismiss();
			}
			break;
		case R.id.icon_camera:
			// Each capture gets a fresh timestamped file passed as EXTRA_OUTPUT, so the camera
			// writes the full image there instead of returning it in the result intent.
			tempFile = new File(tempDir, getPhotoFileName());
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(cameraIntent,requestCamera);
			if(picChangeDialog.isShowing())
			{
				picChangeDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	private String getPhotoFileName()
	{
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text and the rest is date and time to the second, so two
		// captures within the same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void startPhotoZoom(Uri uri, int size)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 13);
		// 13:11 matches the 130 by 110 output, since 130/10 = 13 and 110/10 = 11, so the crop is
		// not stretched.
		intent.putExtra("aspectY", 11);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 130);
		intent.putExtra("outputY", 110);
		// With return-data set, the cropped bitmap comes back in the result extras under "data",
		// which setPicToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, resultCrop);
	}

	private void setPicToView(Intent picdata)
	{
		Bundle extras = picdata.getExtras();
		// Extras may be missing or lack the bitmap; in either case nothing is saved or uploaded.
		if(extras != null)
		{
			photo = extras.getParcelable("data");
			if(photo == null)
			{
				return;
			}
			tempIconName = System.currentTimeMillis() + ".jpeg";
			File iconTemp = new File(tempDir, tempIconName);
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(iconTemp);
				// Quality 100 keeps the JPEG at maximum quality; a write failure toasts and
				// returns before any upload starts.
				photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch(Exception e)
			{
				e.printStackTrace();
				ToastUtils.ToastMessage(context, getString(R.string.icon_fail));
				return;
			}
			String upurl = "https://www.iconservice.example/as/user/SetUserImg";
			// MyHandler dismisses this dialog on failure; on success it stays until action()
			// handles the refreshed user info.
			showProgressDialog();
			new Thread(new UploadUserIconTask(upurl, Environment.getExternalStorageDirectory().getPath()
					+ "/freeipIcon/" + tempIconName)).start();
		}

	}

	/**
	 * Turns upload outcomes into UI changes: 1 is an exception with its text as obj, 2 success, 3
	 * a server error with its message as obj, 8 an empty response.
	 */
	class MyHandler extends Handler
	{
		private MyHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 1:
				dismissProgressDialog();
				// The exception text is shown as the activity title in addition to the failure
				// toast.
				setTitle((String) msg.obj);

				ToastUtils.ToastMessage(context, getString(R.string.icon_fail));
				break;
			case 2:
				// On success the profile is requested again and the cropped bitmap is shown at
				// once; the progress dialog is left for action() to dismiss.
				userControllerManager.getUserInfoaction();
				circleImageView.setImageBitmap(photo);
				break;
			case 3:
				dismissProgressDialog();
				LogUtil.debugLog("##handler obj=3333");
				ToastUtils.ToastMessage(context, (String) msg.obj);
				break;
			case 8:
				dismissProgressDialog();
				ToastUtils.ToastMessage(context, getString(R.string.system_error));
			default:
				break;
			}
		}
	}

	/**
	 * Posts one image file as a multipart/form-data request and reports the outcome only through
	 * handler messages, touching no views, since it runs on its own thread.
	 */
	class UploadUserIconTask implements Runnable
	{

		private String uurl = "";
		private String filepath = "";

		private UploadUserIconTask(String url, String filePath)
		{
			LogUtil.debugLog("##UserMessageActivity==url" + url);
			LogUtil.debugLog("##UserMessageActivity=====filePathfilePath" + filePath);

			this.uurl = url;
			this.filepath = filePath;
		}

		@Override
		public void run()
		{
			String end = "\r\n";
			String twoHyphens = "--";
			try
			{
				// The boundary must match the Content-Type header below and the delimiters written
				// into the body.
				String boundary = "******";
				URL url = new URL(uurl);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
				httpURLConnection.setRequestProperty("Charset", "UTF-8");
				// The session id comes from the cached cookie value; an empty cache sends an empty
				// id.
				httpURLConnection.setRequestProperty("Cookie",
						"PHPSESSID=" + StringCache.getInstance().queryCache("cookie", ""));
				httpURLConnection.setRequestProperty("Content-Type",
						"multipart/form-data;" + "boundary=" + boundary);
				DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
				dos.writeBytes(twoHyphens + boundary + end);
				// The part is the form field Filedata, and its filename is the text after the last
				// slash, so /a/b/123.jpeg gives 123.jpeg.
				dos.writeBytes("Content-Disposition: form-data; name=\"Filedata\"; filename=\""
						+ filepath.substring(filepath.lastIndexOf("/") + 1) + "\"" + end);

				// The blank line ends the part headers; the file bytes follow directly.
				dos.writeBytes(end);
				FileInputStream fis = new FileInputStream(filepath);
				byte[] buffer = new byte[8192]; // 8k
				int count = 0;
				// Copies the file in 8 KB chunks; read returns -1 only at end of file.
				while((count = fis.read(buffer)) != -1)
				{
					dos.write(buffer, 0, count);
				}
				fis.close();
				dos.writeBytes(end);
				// The closing delimiter is the boundary with -- on both sides, which ends the
				// multipart body.
				dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
				dos.flush();
				dos.close();
				InputStream is = httpURLConnection.getInputStream();
				InputStreamReader isr = new InputStreamReader(is, "utf-8");
				BufferedReader br = new BufferedReader(isr);
				// Only the first line of the response is read and parsed as JSON; a null line
				// means no body and is reported as message 8.
				String result = br.readLine();
				br.close();
				LogUtil.debugLog("##UserMessageActivity=====result==" + result);
				if(result == null)
				{
					Message m = new Message();
					m.what = 8;
					handler.sendMessage(m);
					return;
				}
				JSONObject object = new JSONObject(result);
				// Code 0 means success, and any other code forwards the server's msg text; a
				// missing field or a non-JSON line throws and becomes message 1.
				int Code = object.getInt("code");
				if(Code == 0)
				{
					Message m = new Message();
					m.what = 2;
					handler.sendMessage(m);
				} else
				{
					Message m = new Message();
					m.what = 3;
					m.obj = object.getString("msg");
					handler.sendMessage(m);
				}
			} catch(Exception e)
			{
				e.printStackTrace();
				Message m = new Message();
				m.what = 1;
				m.obj = e.getMessage();
				handler.sendMessage(m);
			}
		}
	}

	@Override
	public List<String> getActions()
	{
		// Action names handled by action(); this one is the user-info request made from MyHandler
		// after a successful upload.
		List<String> list = new ArrayList<String>();
		list.add("com.longse.freeip.getuserinfoaction");
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LogUtil.debugLog("##onActivityResult ......");
		switch(requestCode)
		{
		case requestCamera:
			// The camera writes to tempFile rather than returning data, so success is judged by
			// the result code and the file reference.
			if(resultCode == RESULT_OK && tempFile != null)
			{
				startPhotoZoom(Uri.fromFile(tempFile), 100);
			}
			break;
		case requestSystemPic:
			// The gallery result carries the chosen image URI; a cancelled pick returns no data
			// and is ignored.
			if(data != null)
			{
				startPhotoZoom(data.getData(), 100);
			}
			break;
		case resultCrop:
			if(data != null)
			{
				setPicToView(data);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver)
	{
		super.action(action, intent, broadcastReceiver);
		LogUtil.debugLog("##UserMessageActivity  action =====ing..");
		// A missing result extra gives -1, which falls to default and does nothing.
		int resultCode = intent.getIntExtra("com.longse.freeipresultKey", -1);
		switch(resultCode)
		{
		// 加載用戶信息的反馈信息
		case 200:
			// A 200 refreshes nickname, real name, email and avatar from the cache but leaves the
			// header name until the next onResume.
			dismissProgressDialog();
			UserInfo userInfo = (UserInfo) StringCache.getInstance().getBusinessDate("userInfo");
			if(userInfo != null)
			{
				name_nick.setText(userInfo.getSubName());
				name_real.setText(userInfo.getRealName());
				email_addr.setText(userInfo.getEmail());
				ImageLoader.getInstance().displayImage(userInfo.getUserIconPath(), circleImageView);
			}
			break;
		case 401:
			dismissProgressDialog();
			// A 401 for the user-info action is shown as an icon failure because that request
			// follows an upload; any other action gets the generic system error.
			if(action.equals("com.longse.freeip.getuserinfoaction"))
			{
				ToastUtils.ToastMessage(this, getString(R.string.icon_fail));
			} else
			{
				ToastUtils.ToastMessage(this, getString(R.string.system_error));
			}
			break;
		case 601:
			dismissProgressDialog();
			ToastUtils.ToastMessage(this, getString(R.string.system_error));
			break;
		default:
			break;
		}
	}

}
