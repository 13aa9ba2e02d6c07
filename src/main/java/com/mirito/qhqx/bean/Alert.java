/*
 * Serializable holder for an alert's fields, all kept as plain strings; nothing is parsed or
 * checked, and each field is null until its setter is called.
 */
package com.mirito.qhqx.bean;

import java.io.Serializable;

public class Alert implements Serializable{
	private String id ;
	private String signal_type ;
	/**
	 * Kept as the raw string given to the setter, not a parsed date.
	 */
	private String created_at ;
	private String imageurl ;
	private String issue_content ;
	private String title ;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSignal_type() {
		return signal_type;
	}
	public void setSignal_type(String signal_type) {
		this.signal_type = signal_type;
	}
	public String getCreated_at() {
		return created_at;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getIssue_content() {
		return issue_content;
	}
	public void setIssue_content(String issue_content) {
		this.issue_content = issue_content;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
