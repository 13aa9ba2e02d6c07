/*
 * Serializable plain data for one advice item, so it can travel inside a fragment Bundle.
 */
package com.mirito.qhqx.bean;

import java.io.Serializable;

/**
 * 生活提醒：标题、内容、图片地址
 */
public class Advice implements Serializable {
	private String title;
	private String content;
	private String image;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImage() {
		return image;
	}

}
