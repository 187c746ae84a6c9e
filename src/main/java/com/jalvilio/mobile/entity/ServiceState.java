/*
 * Holds one step of a repair record: a status code, the update time as a string and the name of
 * the person who handled it.
 */
package com.jalvilio.mobile.entity;

/**
 * 报修处理记录
 */
public class ServiceState {

	/**
	 * A bare int status with no meanings defined here; an unset value reads as 0.
	 */
	private int sdrStatus;
	private String timeUpdated;
	private String dealPeople;

	public int getSdrStatus() {
		return sdrStatus;
	}
	public void setSdrStatus(int sdrStatus) {
		this.sdrStatus = sdrStatus;
	}
	public String getTimeUpdated() {
		return timeUpdated;
	}
	public void setTimeUpdated(String timeUpdated) {
		this.timeUpdated = timeUpdated;
	}
	public String getDealPeople() {
		return dealPeople;
	}
	public void setDealPeople(String dealPeople) {
		this.dealPeople = dealPeople;
	}
}
