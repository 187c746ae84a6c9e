/*
 * Holds one message: title, body, creation time and an int status. It is Serializable, so a whole
 * instance can be written to and read from an object stream.
 */
package com.jalvilio.mobile.entity;

import java.io.Serializable;

/**
 * 我的消息
 */
public class InfoMessage implements Serializable {

	/**
	 * A fixed version id keeps serialized messages readable after compatible field changes;
	 * changing it makes older serialized data fail to load.
	 */
	private static final long serialVersionUID = 3713688395045573711L;

	private String id;
	private String title;
	private String content;//messageContent
	/**
	 * The creation time is kept as the string it arrived as; nothing here parses it.
	 */
	private String timeCreated;
	/**
	 * An unset status reads as 0, which is none of the three listed codes.
	 */
	private int infoStatus;//1 未读，3 已读，2 删除

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTimeCreated() {
		return timeCreated;
	}
	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}
	public int getInfoStatus() {
		return infoStatus;
	}
	public void setInfoStatus(int infoStatus) {
		this.infoStatus = infoStatus;
	}
}
