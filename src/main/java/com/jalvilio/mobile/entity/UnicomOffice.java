/*
 * Holds one business office: id, supplier id, name, coordinates, address, contact person and
 * contact phone. Every field has a getter and a setter, and none is checked.
 */
package com.jalvilio.mobile.entity;

/**
 * 联通营业厅
 */
public class UnicomOffice {

	private String id;
	private String supplierId;
	private String uoName;
	/**
	 * The lower-case s followed by a capital gives the accessors the names getsLatitude and
	 * setsLatitude. The default 0.0, 0.0 is a real point at the equator and prime meridian, so an
	 * office with no coordinates cannot be told apart from one placed there.
	 */
	private double sLatitude;
	private double sLongitude;
	private String address;
	private String contactPerson;
	/**
	 * The contact phone is kept as text, so its formatting stays as given.
	 */
	private String contactPhone;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSupplierId() {
		return supplierId;
	}
	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
	public String getUoName() {
		return uoName;
	}
	public void setUoName(String uoName) {
		this.uoName = uoName;
	}
	public double getsLatitude() {
		return sLatitude;
	}
	public void setsLatitude(double sLatitude) {
		this.sLatitude = sLatitude;
	}
	public double getsLongitude() {
		return sLongitude;
	}
	public void setsLongitude(double sLongitude) {
		this.sLongitude = sLongitude;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getContactPerson() {
		return contactPerson;
	}
	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}
	public String getContactPhone() {
		return contactPhone;
	}
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}
}
