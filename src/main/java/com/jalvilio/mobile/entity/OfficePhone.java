/*
 * Holds one department's phone entry. Department and number can be read back; id and description
 * are write-only here.
 */
package com.jalvilio.mobile.entity;

/**
 * 物业电话
 */
public class OfficePhone {

	private String id;
	private String department;
	/**
	 * Kept as text, so leading zeros, dashes or extension digits stay exactly as given.
	 */
	private String phoneNumber;
	private String description;

	public void setId(String id) {
		this.id = id;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
