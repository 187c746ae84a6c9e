/*
 * Holds one community news item: id, title, content, description, creation time and publication
 * time. Only title, content and publication time can be read back; id, description and creation
 * time are write-only here.
 */
package com.jalvilio.mobile.entity;

/**
 * 小区新闻
 */
public class VillageNews {

	private String id;
	private String vntitle;
	private String vnContent;
	private String description;
	/**
	 * Both times are strings. The creation time is stored, but only the publication time has a
	 * getter.
	 */
	private String timeCreated;
	private String timePublished;

	public void setId(String id) {
		this.id = id;
	}
	public String getVntitle() {
		return vntitle;
	}
	public void setVntitle(String vntitle) {
		this.vntitle = vntitle;
	}
	public String getVnContent() {
		return vnContent;
	}
	public void setVnContent(String vnContent) {
		this.vnContent = vnContent;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}
	public String getTimePublished() {
		return timePublished;
	}
	public void setTimePublished(String timePublished) {
		this.timePublished = timePublished;
	}
}
