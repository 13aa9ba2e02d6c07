/*
 * Read-only holder for one weather index; the class offers only getters, so its fields are filled
 * from outside rather than through its own methods.
 */
package com.mirito.qhqx.bean;

/**
 * 天气指数：名称、等级、说明、颜色（#RRGGBB）、图标地址
 */
public class Index {
	private String name;
	private String level;
	private String content;
	private String color;
	private String image;

	public String getName() {
		return name;
	}

	public String getLevel() {
		return level;
	}

	public String getContent() {
		return content;
	}

	public String getColor() {
		return color;
	}

	public String getImage() {
		return image;
	}

}
