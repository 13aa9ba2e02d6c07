/*
 * Serializable login record; only the uuid can be read back, while the phone number has a setter
 * only.
 */
package com.mirito.qhqx.bean;

import java.io.Serializable;

/**
 * 登录用户：手机号和服务器给的uuid
 */
public class UserInfo implements Serializable {
	private String phoneNum;
	private String uuid;

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
