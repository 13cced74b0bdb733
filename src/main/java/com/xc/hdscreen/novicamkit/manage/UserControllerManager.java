/*
 * Handles the signed-in user's profile on the server: fetching user info, changing the nickname,
 * real name or password, and uploading a new avatar. Every public method starts an asynchronous
 * HTTPClient request and returns at once. Outcomes reach callers only as broadcasts with a numeric
 * code, often with a bundle holding the server msg under responseDatakey. The shared state is the
 * singleton field and the Context set by init, which every broadcast uses, so init must run first.
 * After a successful upload, saveIcon calls getHttpUserIcon to download the server's image URL
 * into the local user icon directory.
 */
package com.xc.hdscreen.novicamkit.manage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.bean.UserInfo;
import com.xc.hdscreen.novicamkit.utils.HTTPClient;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.MD5Util;
import com.xc.hdscreen.novicamkit.utils.StringCache;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 关于用户业务处理.
 * 
 * 
 */
public class UserControllerManager implements IManager {

	private Context ctx;

	/**
	 * The single instance is created lazily under the class lock, and every later call returns
	 * that same object.
	 */
	public static final UserControllerManager getInstance() {
		synchronized (UserControllerManager.class) {
			if (controllerManager == null) {
				controllerManager = new UserControllerManager();
			}
		}
		return controllerManager;
	}

	@Override
	public void init(Context context) {
		// Callbacks read ctx when they fire, so replacing it here also affects requests already in
		// flight.
		this.ctx = context;
	}

	/**
	 * 获取用户信息
	 */
	public void getUserInfoaction() {
		Map<String, String> params = new HashMap<String, String>();
		new HTTPClient(HTTPClient.POST, "http://www.camcloud.example/as/user/getUserInfo", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						LogUtil.e("UserControllerMerager==response", response);
						try {
							JSONObject object = new JSONObject(response);
							int code = object.getInt("code");
							// On a zero code, every listed field of data is read with getString.
							// One missing key therefore throws, and the whole result becomes 601
							// rather than partial info.
							if (code == 0) {
								JSONObject job = object.getJSONObject("data");
								UserInfo info = new UserInfo();
								info.setEmail(job.getString("email_addr"));
								info.setIfBind(job.getString("email_check"));
								info.setPhoneNumber(job
										.getString("phone_number"));
								info.setRealName(job.getString("real_name"));
								info.setSubName(job.getString("nickname"));
								info.setUserIconPath(job.getString("user_img"));
								info.setUserId(job.getString("user_id"));
								// The parsed UserInfo is saved under the userInfo key before the
								// 200 broadcast. That broadcast carries no bundle, so a receiver
								// must look the profile up there rather than in the broadcast.
								StringCache.getInstance().saveBusinessDate(
										"userInfo", info);
								Action.actionBroadcast(ctx,
										200,
										"com.longse.freeip.getuserinfoaction");

							} else {
								String s = object.getString("msg");
								Bundle b = new Bundle();
								b.putString("responseDatakey", s);
								Action.actionBroadcast(ctx,
										401,
										"com.longse.freeip.getuserinfoaction", b);
							}
						} catch (Exception e) {
							// Any exception here, whether invalid JSON or a missing field, becomes
							// 601, and the exception is not printed.
							Action.actionBroadcast(ctx, 601,
									"com.longse.freeip.getuserinfoaction");
						}

					}

					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						Action.actionBroadcast(ctx, 601,
								"com.longse.freeip.getuserinfoaction");
					}

				}, null);
	}

	/**
	 * 修改昵称
	 * 
	 * @param nickName
	 */
	public void setNickNameAction(String nickName) {
		Map<String, String> params = new HashMap<String, String>();
		// The nickname is sent as given, with no empty or null check at this point.
		params.put("nickname", nickName);
		new HTTPClient(HTTPClient.POST, "http://www.camcloud.example/as/user/setNickName", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject object = new JSONObject(response);
							int code = object.getInt("code");
							// Both branches send the server msg under responseDatakey, and only
							// the code differs: 200 for a zero server code and 401 otherwise. A
							// missing msg, even on success, falls into the catch and becomes 601.
							if (code == 0) {
								String s = object.getString("msg");
								Bundle b = new Bundle();
								b.putString("responseDatakey", s);
								Action.actionBroadcast(ctx, 200,
										"com.longse.freeip.setnicknameaction", b);
							} else {
								String s = object.getString("msg");
								Bundle b = new Bundle();
								b.putString("responseDatakey", s);
								Action.actionBroadcast(ctx, 401,
										"com.longse.freeip.setnicknameaction", b);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Action.actionBroadcast(ctx, 601,
									"com.longse.freeip.setnicknameaction");
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						Action.actionBroadcast(ctx, 601,
								"com.longse.freeip.setnicknameaction");
					}

				}, null);
	}

	/**
	 * 修改真实姓名
	 * 
	 * @param realName
	 */
	public void setRealNameAction(String realName) {
		Map<String, String> params = new HashMap<String, String>();
		// The request and reply handling match setNickNameAction, with real_name as the only
		// parameter and its own action string.
		params.put("real_name", realName);
		new HTTPClient(HTTPClient.POST, "http://www.camcloud.example/as/user/setRealName", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject object = new JSONObject(response);
							int code = object.getInt("code");
							if (code == 0) {
								String s = object.getString("msg");
								Bundle b = new Bundle();
								b.putString("responseDatakey", s);
								Action.actionBroadcast(ctx, 200,
										"com.longse.freeip.setrealnameaction", b);
							} else {
								String s = object.getString("msg");
								Bundle b = new Bundle();
								b.putString("responseDatakey", s);
								Action.actionBroadcast(ctx, 401,
										"com.longse.freeip.setrealnameaction", b);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Action.actionBroadcast(ctx, 601,
									"com.longse.freeip.setrealnameaction");
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						Action.actionBroadcast(ctx, 601,
								"com.longse.freeip.setrealnameaction");
					}

				}, null);
	}

	/**
	 * 修改密码
	 * 
	 * @param oldPwd
	 * @param newPwd
	 */
	public void setPasswordAction(String oldPwd, String newPwd) {
		Map<String, String> params = new HashMap<String, String>();
		// Both params hold the output of MD5Util.getMD5Encoding rather than the passwords as
		// typed.
		params.put("old_pwd", MD5Util.getMD5Encoding(oldPwd));
		params.put("new_pwd", MD5Util.getMD5Encoding(newPwd));
		new HTTPClient(HTTPClient.POST, "http://www.camcloud.example/as/user/setPassword", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject object = new JSONObject(response);
							int code = object.getInt("code");
							// The reply is handled as in setNickNameAction: msg is sent with 200
							// or 401, and a parse failure or missing msg becomes 601.
							if (code == 0) {
								String s = object.getString("msg");
								Bundle b = new Bundle();
								b.putString("responseDatakey", s);
								Action.actionBroadcast(ctx, 200,
										"com.longse.freeip.setpasswordaction", b);
							} else {
								String s = object.getString("msg");
								Bundle b = new Bundle();
								b.putString("responseDatakey", s);
								Action.actionBroadcast(ctx, 401,
										"com.longse.freeip.setpasswordaction", b);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Action.actionBroadcast(ctx, 601,
									"com.longse.freeip.setpasswordaction");
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						Action.actionBroadcast(ctx, 601,
								"com.longse.freeip.setpasswordaction");
					}

				}, null);
	}

	/**
	 * 修改个人资料-保存头像
	 */
	public void saveIcon() {

		LogUtil.debugLog("saveIconsaveIconsaveIconsaveIcon");
		// compressIcon is called before getIcon is read as the upload argument, so whatever
		// compressIcon prepares is in place when the file is handed to HTTPClient.
		LocaleFileManager.getInstance().compressIcon();
		new HTTPClient("http://www.camcloud.example/as/user/SetUserImg", "filename",
				LocaleFileManager.getInstance().getIcon(),
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						LogUtil.debugLog("cs------------HTTPClient==saveIcon"
								+ response);
						JSONObject dataJSON;
						try {
							dataJSON = new JSONObject(response);
							// On a zero code, data.head_img is downloaded with isInit true, which
							// stops getHttpUserIcon from sending its own broadcast. The 200
							// broadcast goes out at once, without waiting for that download.
							if (dataJSON.optInt("code") == 0) {
								String url = dataJSON.optJSONObject("data")
										.optString("head_img");
								getHttpUserIcon(url, true);
								Action.actionBroadcast(ctx, 200,
										"com.longse.freeip.setuserimgaction");
							} else {
								// A non-zero code sends the server msg under responseDatakey with
								// 401.
								Bundle b = new Bundle();
								b.putString("responseDatakey", dataJSON.optString("msg"));
								Action.actionBroadcast(ctx, 401,
										"com.longse.freeip.setuserimgaction", b);
							}
						} catch (JSONException e) {
							// Unlike the other methods here, a JSON parse failure broadcasts 401,
							// not 601, and only JSONException is caught.
							e.printStackTrace();
							Action.actionBroadcast(ctx, 401,
									"com.longse.freeip.setuserimgaction");
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						LogUtil.debugLog("action===setUserImgAction onerror");
						// A transport failure of the upload broadcasts 601 on the same image
						// action.
						Action.actionBroadcast(ctx, 601,
								"com.longse.freeip.setuserimgaction");
					}

				});
	}

	/**
	 * Backing field for getInstance; it is public and not final, so outside code can reassign it.
	 */
	public static UserControllerManager controllerManager;

	/**
	 * 下载用户头像到本地
	 */

	private void getHttpUserIcon(String url, final boolean isInit) {
		// A null or empty URL skips the download, and nothing is broadcast.
		if (!TextUtils.isEmpty(url)) {
			String cardPath = LocaleFileManager.getInstance().getPath(
					LocaleFileManager.SD_CARD_USER_ICON_PATH);
			LogUtil.debugLog("AppSettingManager debug##saveUserIcon name = userIcon.jpeg");
			// The image is fetched with GET into the user icon directory under the fixed name
			// userIcon.jpeg, so every download targets the same local path.
			new HTTPClient(HTTPClient.GET, url, null, new FileCallBack(
					cardPath, "userIcon.jpeg") {
				// Progress and errors are ignored, so a failed download sends no broadcast.
				@Override
				public void inProgress(float arg0, long arg1, int arg2) {
				}

				@Override
				public void onError(Call arg0, Exception arg1, int arg2) {
				}

				@Override
				public void onResponse(File file, int arg1) {
					// A 200 on the image action is sent only when the file exists and isInit is
					// false; saveIcon passes true because it has already broadcast.
					if (file.exists()) {
						LogUtil.debugLog("AppSettingManager debug##saveUserIcon ok");
						if (!isInit) {
							Action.actionBroadcast(ctx, 200,
									"com.longse.freeip.setuserimgaction");
						}
					}
				}
			}, null);
		}
	}

}
