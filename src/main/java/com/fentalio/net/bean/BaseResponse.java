package com.fentalio.net.bean;

/**
 * 接口返回的通用结构：code 为 200 表示成功
 */
public class BaseResponse extends BaseBean {
	private int code;
	private String msg;
	private Object result;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
