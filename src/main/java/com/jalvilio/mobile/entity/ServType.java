/*
 * Holds a service type's id and name plus an image id. The image id can be set, but this class has
 * no getter for it.
 */
package com.jalvilio.mobile.entity;

/**
 * 便民服务类型
 */
public class ServType {

	private String id;
	private String serviceTypeName;
	/**
	 * Defaults to 0 when unset; Android never uses 0 as a valid resource id.
	 */
	private int img_Id;//图标资源 id

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getServiceTypeName() {
		return serviceTypeName;
	}
	public void setServiceTypeName(String serviceTypeName) {
		this.serviceTypeName = serviceTypeName;
	}
	public void setImg_Id(int img_Id) {
		this.img_Id = img_Id;
	}
}
