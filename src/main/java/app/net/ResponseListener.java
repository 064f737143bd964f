package app.net;

/**
 * 网络请求结果的返回接口
 * {@link ApiClient}在解析网络请求的结果时，会通过该
 * 接口将返回的结果提供给调用的地方
 */
public interface ResponseListener {
	// 请求数据返回数据成功事件
	public void onSuccess(String tag, Object object);

	// 请求数据时失败事件
	public void onFailure(String tag, int resp_code, String msg);
}
