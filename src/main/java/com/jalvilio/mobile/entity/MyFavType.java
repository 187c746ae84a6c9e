/*
 * Holds a followed category: id, name, a level code and a description. The description can be set
 * but has no getter here.
 */
package com.jalvilio.mobile.entity;

/**
 * 关注的分类（三级或四级）
 */
public class MyFavType {

	private String id;
	private String name;
	/**
	 * An unset level reads as 0, which is neither of the two listed levels.
	 */
	private int type;//3 三级分类，4 四级分类
	private String description;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
