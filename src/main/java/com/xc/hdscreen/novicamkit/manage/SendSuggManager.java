/*
 * Sends user feedback in two HTTP steps, reporting every outcome by broadcast on an action string.
 * sendImage resolves and compresses a picture on a background thread and uploads the compressed
 * copy. When that upload returns a zero code, it chains into SendSugMsg and passes the server's
 * data string as the pic field. SendSugMsg then posts message, pic and info. Callers learn results
 * only from a numeric code broadcast on an action string, never from a return value. Every
 * broadcast uses the one Context stored by init, so init must run before either send method.
 */
package com.xc.hdscreen.novicamkit.manage;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.utils.HTTPClient;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton; its context field is shared by all requests and is only replaced by
 * init.
 */
public class SendSuggManager {
	private Context context;
	private static SendSuggManager suggManager;

	/**
	 * The instance is created under the class lock on the first call; every later call returns
	 * that same object.
	 */
	public static SendSuggManager getinstance() {
		synchronized (SendSuggManager.class) {
			if (suggManager == null) {
				suggManager = new SendSuggManager();
			}
		}
		return suggManager;
	}

	/**
	 * Callbacks read this field when they broadcast, so calling init again also changes the
	 * context used by requests already in flight.
	 */
	public void init(Context context) {
		this.context = context;
	}

	/**
	 * 发送图片
	 * 
	 * @param imgPath
	 * @param message
	 * @param info
	 */

	public void sendImage(final String imgPath, final String message,
			final String info) {
		// A null or empty path ends at once with code 701 on the feedback action, and no feedback
		// message is sent.
		if (TextUtils.isEmpty(imgPath)) {
			Action.actionBroadcast(context, 701,
					"com.longse.freeip.feedbackMessage");
		} else {
			// The file checks, the compression and the upload call all run on a new thread instead
			// of the calling one.
			new Thread(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					File file = new File(imgPath);
					// If the string is not an existing file path, it is parsed as a URI and its
					// path part is tried instead. For example, a file: URI whose path names an
					// existing file passes this check.
					if (!file.exists()) {
						boolean fileNoExists = true;
						Uri uri = Uri.parse(imgPath);
						if (uri != null) {
							String path = uri.getPath();
							if (path != null) {
								LogUtil.debugLog(
										"##SendSuggManager   sendImage  path = %s",
										path);
								file = new File(path);
								if (file != null && file.exists()) {
									fileNoExists = false;
								}
							}
						}
						// Neither the raw string nor the URI path named an existing file, so the
						// same 701 broadcast as for an empty path is sent and the thread ends.
						if (fileNoExists) {
							LogUtil.debugLog("##SendSuggManager   sendImage  file is no exists");
							Action.actionBroadcast(context,
									701,
									"com.longse.freeip.feedbackMessage");
							return;
						}
					}
					// The compressed copy keeps the source file's name but goes into the picture
					// cache directory, so two sources with the same name map to the same cache
					// path.
					String newPath = LocaleFileManager.getInstance().getPath(
							LocaleFileManager.SD_CARD_PIC_CACHE_PATH)
							+ File.separator + file.getName();
					// compressImageByPixel is given 100 and writes to newPath, and the upload then
					// reads from newPath rather than from the source file.
					LocaleFileManager.compressImageByPixel(
							file.getAbsolutePath(), 100, newPath);
					final File delFile = new File(newPath);
					Map<String, File> paramsFile = new HashMap<String, File>();
					paramsFile.put("imageFile", delFile);
					Map<String, String> params = new HashMap<String, String>();
					new HTTPClient("http://www.camcloud.example/as/account/setPic", paramsFile, params,
							new StringCallback() {
								@Override
								public void onResponse(String response, int arg1) {
									LogUtil.debugLog("##SendSuggManager   sendImage  okok==="
											+ response);
									JSONObject json;
									try {
										json = new JSONObject(response);

										if (json != null) {
											int respCode = json.optInt("code");
											// Only a zero code counts as success. The cached copy
											// is deleted and the server's data string becomes
											// SendSugMsg's pic argument, so the message is sent
											// only after the image upload succeeds.
											if (respCode == 0) {
												if (delFile != null) {
													delFile.delete();
												}
												SendSugMsg(message, json.optString("data"), info);
											} else {
												// A non-zero code puts the server msg in the bundle
												// under responseDatakey and broadcasts 401 on the
												// setPic action, not on the feedback action.
												String msg = json
														.getString("msg");
												Bundle b = new Bundle();
												b.putSerializable(
														"responseDatakey", msg);
												Action.actionBroadcast(context,
														401,
														"com.longse.freeip.setPic", b);
											}
										}
									} catch (JSONException e) {
										// Invalid JSON, or a missing msg on a non-zero code, lands
										// here and broadcasts 601 on the setPic action.
										e.printStackTrace();
										Action.actionBroadcast(context,
												601,
												"com.longse.freeip.setPic");
									}
								}

								@Override
								public void onError(Call arg0, Exception e,
										int arg2) {
									if (e != null) {
										LogUtil.debugLog(
												"##SendSuggManager   sendImage error = %s",
												e.getMessage());
									} else {
										LogUtil.debugLog("##SendSuggManager   sendImage error = null"
												+ arg2);
									}
									// Transport errors broadcast 601 on the setPic action whether
									// or not an exception object came back.
									Action.actionBroadcast(context,
											601,
											"com.longse.freeip.setPic");
								}

							}, "imageFile", null);
				}
			}).start();
		}
	}

	/**
	 * 发送故障信息
	 * 
	 * @param message
	 * @param pic
	 * @param info
	 */
	public void SendSugMsg(String message, String pic, String info) {
		// message, pic and info are posted unchanged; when the call comes from sendImage, pic
		// holds the data string from the successful upload.
		Map<String, String> map = new HashMap<String, String>();
		map.put("message", message);
		map.put("pic", pic);
		map.put("info", info);
		new HTTPClient(
				HTTPClient.POST,
				"http://www.camcloud.example/as/account/feedbackMessage",
				map,
				new StringCallback() {

					@Override
					public void onResponse(String string, int arg1) {
						
						LogUtil.debugLog("##SendSugMsg sendmsg  okok"
								+ string);
						JSONObject json = null;
						try {
							json = new JSONObject(string);
							LogUtil.debugLog("##json===" + json);
							if (json != null) {
								int respCode = json.optInt("code");
								// A zero code broadcasts 200 on the feedback action with no
								// bundle; any other code broadcasts 401 with the server msg under
								// responseDatakey.
								if (respCode == 0) {
									Action.actionBroadcast(context,
											200,
											"com.longse.freeip.feedbackMessage");
								} else {
									String msg = json.getString("msg");
									Bundle bundle = new Bundle();
									bundle.putSerializable("responseDatakey",
											msg);
									Action.actionBroadcast(context,
											401,
											"com.longse.freeip.feedbackMessage",
											bundle);
								}
							}
						} catch (JSONException e) {
							// A parse failure or a missing msg is reported as 601, the same code
							// onError uses, so receivers cannot tell the two cases apart by code.
							e.printStackTrace();
							Action.actionBroadcast(context,
									601,
									"com.longse.freeip.feedbackMessage");
						}
					}

					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						Action.actionBroadcast(context,
								601,
								"com.longse.freeip.feedbackMessage");
					}

				}, null);
	}
}
