/*
 * Stand-in for the microblog client's post record: text, author, time, pictures, the post it
 * reposts, favourite state and counts.
 */
package com.weibo.net.bean;

import java.io.Serializable;
import java.util.Date;

public class Status implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String text;
	private User user;
	private Date createdAt;
	private long inReplyToStatusId = -1;
	private boolean favorited;
	private int repostsCount;
	private int commentsCount;
	private String original_pic;
	private String thumbnail_pic;
	private Status retweeted_status;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public long getInReplyToStatusId() {
		return inReplyToStatusId;
	}

	public void setInReplyToStatusId(long inReplyToStatusId) {
		this.inReplyToStatusId = inReplyToStatusId;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	/** 转发数, as text for a label */
	public String getReposts_count() {
		return String.valueOf(repostsCount);
	}

	public void setReposts_count(int count) {
		this.repostsCount = count;
	}

	/** 评论数, as text for a label */
	public String getComments_count() {
		return String.valueOf(commentsCount);
	}

	public void setComments_count(int count) {
		this.commentsCount = count;
	}

	public String getOriginal_pic() {
		return original_pic;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	/** Both sizes are the same picture in this stand-in. */
	public void setPic(String url) {
		this.original_pic = url;
		this.thumbnail_pic = url;
	}

	public Status getRetweeted_status() {
		return retweeted_status;
	}

	public void setRetweeted_status(Status retweeted_status) {
		this.retweeted_status = retweeted_status;
	}

	/** A shallow copy, so a caller's changes do not reach the kept post. */
	public Status copy() {
		try {
			return (Status) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
