/*
 * Builds shared request headers, sends the upload-token GET through HttpUtil, and turns JSON
 * response text into a BaseResponse whose code picks a ResponseListener callback. initHeaders
 * fills the static commonHeaders map, and requestUploadToken passes that map to HttpUtil.sendGet.
 * Until initHeaders has run, the map is null and sendGet falls back to Volley's default headers.
 * parseResponse does not depend on the sending path: it takes raw text and a target type and
 * reports only through the listener.
 */
package app.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import com.android.volley.Response;

import android.os.Build;
import android.text.TextUtils;

import com.fentalio.dqt.App;
import com.fentalio.net.bean.BaseResponse;

import app.util.AppLog;
import app.util.NetworkUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * “一般”网络请求的静态方法域，和HttpUtil结合使用
 */
public abstract class ApiClient {
	/**
	 * 通用的Header参数
	 */
	private static Map commonHeaders;

	// 获取上传token的url
	public static String uploadTokenUrl = "https://api.upload-service.example/message/image/uploadtoken";

	/**
	 * 请求上传token
	 *
	 * @param success     请求成功时的回调函数
	 * @param error       请求失败时的回调函数
	 * @param tag         请求的TAG
	 * @param product     产品名称
	 * @param source      文件来源
	 * @param saveKey     文件保存的key
	 */
	public static void requestUploadToken(Response.Listener success, Response.ErrorListener error, String tag, String product, String source, String saveKey) {
		// Capacity 3 matches the three query parameters. HttpUtil.getUrlWithParams encodes each
		// value, so one null value makes it drop all three and send the bare URL.
		Map params = new HashMap(3);
		params.put("product", product);
		params.put("source", source);
		params.put("saveKey", saveKey);
		// 1001 is stored under tag in the request's one-entry tag map, so this request can be told
		// apart by both keys.
		HttpUtil.sendGet(uploadTokenUrl, success, error, commonHeaders, params, tag, 1001, false);
	}

	/**
	 * 解析JSON格式的数据
	 */
	public static Object parseResponse(final String TAG, String response, Type cls, ResponseListener responseListener) {
		BaseResponse result = null;
		try {
			long start = System.currentTimeMillis();
			// A JSONException returns null without telling the listener; any other exception reports
			// onFailure with code 0.
			result = (BaseResponse) JSON.parseObject(response, cls);
			long end = System.currentTimeMillis();
			AppLog.debug(TAG + " (JSON解析时间) getResult time = " + (end - start));
			AppLog.debug(TAG, response);
		} catch (JSONException e) {
			AppLog.debug("在请求[" + TAG + "]接口时发生了json转换的错误!错误详情是\n" + e.getMessage());
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			if (responseListener != null) {
				responseListener.onFailure(TAG, 0, "数据格式不匹配");
			}
			return null;
		}

		// A null listener means nothing is reported, and null is returned even when parsing
		// succeeded.
		if (responseListener == null || result == null) {
			AppLog.debug("结果为空");
			return null;
		}

		// Any code other than 200 counts as a failure, but the payload is still returned below.
		// For example, code 500 with an empty msg calls onFailure(TAG, 500, "服务器发生了未知错误!") and
		// then returns getResult().
		if (result.getCode() != 200) {
			if (!TextUtils.isEmpty(result.getMsg())) {
				responseListener.onFailure(TAG, result.getCode(), result.getMsg());
			} else {
				responseListener.onFailure(TAG, result.getCode(), "服务器发生了未知错误!");
			}
		} else {
			responseListener.onSuccess(TAG, result.getResult());
		}

		return result.getResult();
	}

	/**
	 * 初始化request的headers
	 */
	public static void initHeaders() {
		// Eleven entries are stored, matching the capacity: each value goes under both a
		// snake_case and a camelCase key, plus the single product key.
		commonHeaders = new HashMap(11);
		String accessToken = "dqt";
		commonHeaders.put("access_token", accessToken);
		commonHeaders.put("accessToken", accessToken);

		String deviceId = "dqt";
		commonHeaders.put("device_id", deviceId);
		commonHeaders.put("deviceId", deviceId);

		commonHeaders.put("phone_type", "android");
		commonHeaders.put("phoneType", "android");

		commonHeaders.put("product", "maseclients");

		commonHeaders.put("app_version", NetworkUtils.getAppVersion(App.getAppContext()));
		commonHeaders.put("appVersion", NetworkUtils.getAppVersion(App.getAppContext()));

		commonHeaders.put("phone_version", Build.MODEL);
		commonHeaders.put("phoneVersion", Build.MODEL);
		AppLog.info("initNetHeader : " + commonHeaders.toString());
	}
}
