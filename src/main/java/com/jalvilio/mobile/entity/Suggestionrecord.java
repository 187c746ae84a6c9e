/*
 * One handling step of a suggestion: its status code, who handled it, and the update time as a
 * string, all through plain accessors.
 */
package com.jalvilio.mobile.entity;

/**
 * 意见处理记录
 *
 */
public class Suggestionrecord {
	
	private int srStatus;
	private String dealPeople;
	private String timeUpdated;
	
	public String getDealPeople() {
		return dealPeople;
	}
	public void setDealPeople(String dealPeople) {
		this.dealPeople = dealPeople;
	}
	public int getSrStatus() {
		return srStatus;
	}
	public void setSrStatus(int srStatus) {
		this.srStatus = srStatus;
	}
	public String getTimeUpdated() {
		return timeUpdated;
	}
	public void setTimeUpdated(String timeUpdated) {
		this.timeUpdated = timeUpdated;
	}
	
}
