/*
 * Holder for one posted item, with its image, author, place, time, weather and like state.
 */
package com.mirito.qhqx.bean;

/**
 * 说说：图片及其宽高、发布人、地点、时间、天气，iszan 为 "1" 表示当前用户已赞
 */
public class ThreadInfo {
	private int id;
	private String image;
	/**
	 * Width and height are kept as strings, as the service sends them, so they must be parsed
	 * before being used for sizing.
	 */
	private String imagewidth;
	private String imageheight;
	private String userphoto;
	private String username;
	private String location;
	private String createtime;
	private String weather;
	private String degree;
	/**
	 * Named threadAbstract because abstract is a reserved word in Java and cannot be used as a
	 * field name.
	 */
	private String threadAbstract;// 服务器字段名为 abstract
	private String iszan;
	private String zancount;

	public int getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getImagewidth() {
		return imagewidth;
	}

	public String getImageheight() {
		return imageheight;
	}

	public String getUserphoto() {
		return userphoto;
	}

	public String getUsername() {
		return username;
	}

	public String getLocation() {
		return location;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getWeather() {
		return weather;
	}

	public String getDegree() {
		return degree;
	}

	public String getThreadAbstract() {
		return threadAbstract;
	}

	public void setThreadAbstract(String threadAbstract) {
		this.threadAbstract = threadAbstract;
	}

	public String getIszan() {
		return iszan;
	}

	/**
	 * The like flag, the like count and the abstract are the only fields with setters, so only
	 * these can be changed locally while the rest stay as parsed.
	 */
	public void setIszan(String iszan) {
		this.iszan = iszan;
	}

	public String getZancount() {
		return zancount;
	}

	public void setZancount(String zancount) {
		this.zancount = zancount;
	}

}
