/*
 * Wraps one Volley RequestQueue in a lazily created singleton and sends GET requests through it as
 * StringRequests. getInstance().init(context) must run before sendGet, because sendGet reads
 * instance.requestQueue directly. sendGet builds the final URL with getUrlWithParams, supplies the
 * caller's headers, tags the request with a one-entry map and queues it. Responses and errors go
 * straight to the Volley listeners the caller passed in.
 */
package app.net;

import com.alibaba.fastjson.JSON;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import android.content.Context;

import app.util.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 网络请求相关的工具类
 */
public class HttpUtil {
	private volatile static HttpUtil instance;

	private volatile RequestQueue requestQueue;
	private volatile List pendingRequests;

	/**
	 * 获取HttpUtil对象实例的方法。采用线程同步的方式避免了多线程访问时同时创建多个实例
	 * 的问题
	 */
	public synchronized static HttpUtil getInstance() {
		if (instance == null) {
			synchronized (HttpUtil.class) {
				if (instance == null) instance = new HttpUtil();
			}
		}
		return instance;
	}

	/**
	 * 操作Get请求的Url参数拼接
	 */
	public static String getUrlWithParams(String URL, Map params) {
		// With no parameters the URL is returned as given. Otherwise each pair becomes
		// "&key=value", with only the value URL-encoded as UTF-8, in the key set's iteration
		// order.
		if (params == null || params.size() == 0) return URL;

		Iterator iterator = params.keySet().iterator();
		String key = "";
		StringBuilder stringBuilder = new StringBuilder();
		try {
			for (; iterator.hasNext(); ) {
				key = (String) iterator.next();
				stringBuilder.append("&").append(key).append("=").append(URLEncoder.encode((String) params.get(key), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			AppLog.error("getUrlWithParams", e.getMessage());
			return URL;
		} catch (Exception e) {
			AppLog.error("getUrlWithParams", e.getMessage());
			return URL;
		}

		// Example: "/path" with {a="x y"} builds "&a=x+y". With no "?" the leading "&" becomes
		// "?", giving "/path?a=x+y", while "/path?k=1" gives "/path?k=1&a=x+y".
		if (URL.contains("?"))
			URL = URL + stringBuilder.toString();
		else {
			stringBuilder.replace(0, 1, "?");
			URL = URL + stringBuilder.toString();
		}
		return URL;
	}

	/**
	 * Description:发送Get请求
	 *
	 * @param url
	 * @param listener      响应监听
	 * @param errorListener 错误监听
	 * @param headers       自定义Header
	 * @param params        Url参数
	 * @param tag           TAG
	 * @param intTag        int tag
	 * @param shouldCache   未使用
	 */
	public static void sendGet(String url, Response.Listener listener, Response.ErrorListener errorListener, final Map headers, Map params, String tag, int intTag, boolean shouldCache) {
		AppLog.debug(String.format("请求tag，String TAG:-->%s, int tag:-->%s", tag, intTag));
		AppLog.debug("请求参数:-->" + JSON.toJSONString(params));
		AppLog.debug("请求方式是 Get,header:" + JSON.toJSONString(headers));
		AppLog.debug("请求方式是Get,地址:" + getUrlWithParams(url, params));

		Request request = new StringRequest(
				Request.Method.GET,
				getUrlWithParams(url, params),
				listener,
				errorListener
		) {
			@Override
			public Map getHeaders() throws AuthFailureError {
				// Without caller headers, Volley's own getHeaders result is used.
				if (headers == null) {
					return super.getHeaders();
				}
				return headers;
			}
		};

		// The request tag is a map from the string tag to the int tag, not the string itself.
		Map tagMap = new HashMap();
		tagMap.put(tag, intTag);
		request.setTag(tagMap);
		// A 30000 ms timeout, 0 retries and a backoff multiplier of 1.0 mean each request is tried
		// once.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));

		instance.requestQueue.add(request);
	}

	/**
	 * Creates the queue that sendGet uses; calling this again replaces the queue.
	 */
	public void init(Context context) {
		requestQueue = Volley.newRequestQueue(context);
		pendingRequests = new ArrayList();
		AppLog.debug("HttpUtil init finish!");
	}

}
