/*
 * Stand-in for the microblog client's comment record: id, text, author and time.
 */
package com.weibo.net.bean;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String text;
	private User user;
	private Date createdAt;

	public Comment(long id, String text, User user, Date createdAt) {
		this.id = id;
		this.text = text;
		this.user = user;
		this.createdAt = createdAt;
	}

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public User getUser() {
		return user;
	}

	public Date getCreatedAt() {
		return createdAt;
	}
}
