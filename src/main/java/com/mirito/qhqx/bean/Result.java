/*
 * Generic wrapper for a service reply; setInfo lets a caller attach or replace the parsed payload
 * after the wrapper exists.
 */
package com.mirito.qhqx.bean;

/**
 * 接口返回结果：result 为 true 表示成功，message 为服务器的提示，info 为解析后的数据
 */
public class Result<T> {
	private boolean result;
	private String message;
	private T info;

	public boolean isResultOk() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public T getInfo() {
		return info;
	}

	public void setInfo(T info) {
		this.info = info;
	}

}
