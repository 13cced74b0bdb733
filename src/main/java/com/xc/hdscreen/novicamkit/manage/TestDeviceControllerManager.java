/*
 * Requests version info and demo device data from the server and reports every result by
 * broadcast, using the Context stored by init. Each method builds a parameter map, starts an
 * asynchronous HTTPClient request and returns at once. The callback parses the JSON reply and
 * broadcasts a numeric code, sometimes with a bundle under responseDatakey. actionUpdateVersion
 * broadcasts on whatever action string its caller passes, while the other methods use fixed action
 * strings. The singleton lives in a public static field declared at the end of the class.
 */
package com.xc.hdscreen.novicamkit.manage;

import android.content.Context;
import android.os.Bundle;

import com.xc.hdscreen.novicamkit.base.Action;
import com.xc.hdscreen.novicamkit.bean.DemoInfo;
import com.xc.hdscreen.novicamkit.bean.VersionBean;
import com.xc.hdscreen.novicamkit.utils.HTTPClient;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class TestDeviceControllerManager implements IManager {

	private Context ctx;

	/**
	 * The single instance is created lazily under the class lock and stored in controllerManager,
	 * which is declared at the end of the class.
	 */
	public static final TestDeviceControllerManager getInstance() {
		synchronized (TestDeviceControllerManager.class) {
			if (controllerManager == null) {
				controllerManager = new TestDeviceControllerManager();
			}
		}
		return controllerManager;
	}

	@Override
	public void init(Context context) {
		this.ctx = context;
	}

	/****
	 * 获取当前版本号
	 */
	public void actionUpdateVersion(final String action) {
		// No parameters are sent. The caller's action string is reused for every broadcast, so
		// only receivers listening on that action hear the result.
		Map<String, String> params = new HashMap<String, String>();
		new HTTPClient(HTTPClient.POST, "http://www.camcloud.example/as/version/NOVIcamKIT", params,
				new StringCallback() {
					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject jobject = new JSONObject(response);
							// getInt throws if code is missing, and the catch turns that into 401,
							// the same code as a non-zero server result.
							int code = jobject.getInt("code");
							System.out
									.println("start get version ::::::::::"
											+ response);
							LogUtil.e("actionUpdateVersion--------arg0---------", response);
							if (code == 0) {
								JSONObject data = jobject
										.getJSONObject("data");
								// On a zero code, paseVersion turns the data object into a
								// VersionBean, which is sent with 200 as a serializable extra
								// under responseDatakey.
								VersionBean bean = VersionBean
										.paseVersion(data);
								Bundle b = new Bundle();
								b.putSerializable("responseDatakey", bean);
								Action.actionBroadcast(ctx, 200,
										action, b);
							} else {
								Action.actionBroadcast(ctx, 401, action);
							}
						} catch (Exception e) {
							Action.actionBroadcast(ctx, 401,
									action);
							e.printStackTrace();
						}

					}

					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						// Here only transport failures use 601, because parse problems above are
						// reported as 401.
						Action.actionBroadcast(ctx, 601, action);
					}
				}, null);
	}

	/**
	 * 获取可用设备的所有参数
	 */
	public void actionGetDemoDeviceParams() {

		Map<String, String> params = new HashMap<String, String>();
		new HTTPClient(HTTPClient.POST, "http://www.camcloud.example/as/testDevice/getDeviceList",
				params, new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						System.out.println("httpresponse fg = " + response);
						// The whole raw response goes to DemoInfo.parse, and its result is
						// broadcast with 200 without checking any code field.
						List<DemoInfo> demos = DemoInfo.parse(response);

						Bundle b = new Bundle();
						b.putSerializable("responseDatakey",
								(Serializable) demos);
						Action.actionBroadcast(ctx, 200,
								"com.longse.freeip.getdemodeviceparams", b);
					}

					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						// Transport errors broadcast 601 on the same fixed action string used for
						// success.
						Action.actionBroadcast(ctx, 601,
								"com.longse.freeip.getdemodeviceparams");
					}
				}, null);
	}

	/**
	 * 获取可用设备录像URL
	 * 
	 * @param deviceName
	 * @param getCuttHoure
	 * @param streamType
	 */
	public void getDemoDeviceAction(String deviceName, String getCuttHoure,
			String streamType) {
		Map<String, String> params = new HashMap<String, String>();
		// device_name, time and type carry the three arguments unchanged; getCuttHoure is sent as
		// the time value.
		params.put("device_name", deviceName);
		params.put("time", getCuttHoure);
		params.put("type", streamType);
		new HTTPClient(HTTPClient.POST, "http://www.camcloud.example/as/testDevice/getDeviceVideo",
				params, new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						try {
							JSONObject object = new JSONObject(response);
							int code = object.getInt("code");
							// A zero code sends data.url as a String extra with 200; any other
							// code sends msg with 401. Both values are read with optString, so a
							// missing key yields an empty string rather than an error.
							if (code == 0) {
								JSONObject job = object.getJSONObject("data");
								String s = job.optString("url");
								Bundle b = new Bundle();
								b.putString("responseDatakey", s);
								Action.actionBroadcast(ctx, 200,
										"com.longse.freeip.getdemodeviceurlaction", b);
							} else {
								Bundle b = new Bundle();
								b.putString("responseDatakey", object.optString("msg"));
								Action.actionBroadcast(ctx, 401,
										"com.longse.freeip.getdemodeviceurlaction", b);
							}
						} catch (Exception e) {
							// Invalid JSON, or a missing code or data object, is reported as 601,
							// just like a network error.
							e.printStackTrace();
							Action.actionBroadcast(ctx, 601,
									"com.longse.freeip.getdemodeviceurlaction");
						}

					}

					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {
						Action.actionBroadcast(ctx, 601,
								"com.longse.freeip.getdemodeviceurlaction");
					}

				}, null);
	}

	/**
	 * 扫描设备录像
	 * 
	 * @param deviceName
	 */
	public void scanDeviceVideo(String deviceName) {
		Map<String, String> params = new HashMap<String, String>();
		// Only device_name is sent, and both callbacks are empty, so this call broadcasts nothing
		// whatever the outcome.
		params.put("device_name", deviceName);
		new HTTPClient(HTTPClient.POST, "http://www.camcloud.example/as/testDevice/ScanDeviceByName", params,
				new StringCallback() {

					@Override
					public void onResponse(String arg0, int arg1) {

					}

					@Override
					public void onError(Call arg0, Exception arg1, int arg2) {

					}

				}, null);
	}
	
	/**
	 * Backing field for getInstance. Because it is public and not final, outside code can reassign
	 * it, and getInstance creates a new instance if it has been set to null.
	 */
	public static TestDeviceControllerManager controllerManager;
	
	
}
