/*
 * Serializable notice with a title, content, description, creation time and an integer status
 * whose values are given by the INFOSTATUS constants; fields are reached only through plain
 * getters and setters.
 */
package com.jalvilio.mobile.entity;

import java.io.Serializable;

public class ProNotic implements Serializable {
	
	/**
	 * Status codes for infoStatus are 1 active, 2 inactive and 3 read; setInfoStatus accepts any
	 * int, so nothing enforces these.
	 */
	public static final int INFOSTATUS_ACTIVE=1;
	public static final int INFOSTATUS_UNACTIVE=2;
	public static final int INFOSTATUS_READ=3;

	private static final long serialVersionUID = -6028034838553010480L;
	
	private String description;
	private String id;
	//提醒信息
	private String pnContent;
	private String pnTitle;
	private String timeCreated;
	
	/**
	 * Defaults to 0, which matches none of the INFOSTATUS constants until a status is set.
	 */
	private int infoStatus;
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPnContent() {
		return pnContent;
	}
	public void setPnContent(String pnContent) {
		this.pnContent = pnContent;
	}
	public String getPnTitle() {
		return pnTitle;
	}
	public void setPnTitle(String pnTitle) {
		this.pnTitle = pnTitle;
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
