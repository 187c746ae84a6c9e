/*
 * Holds one picture's id, title, path and description. Only title and path can be read back; id
 * and description are set but have no getters here.
 */
package com.jalvilio.mobile.entity;

/**
 * 商品图片
 */
public class ImgData {

	private String id;
	private String title;//pictureTitle
	private String path;//pictureUrl
	private String description;

	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
