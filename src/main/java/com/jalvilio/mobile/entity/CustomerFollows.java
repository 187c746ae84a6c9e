/*
 * Holds one follow entry: the id of the followed object and an integer follow type, exposed
 * through plain getters and setters without validation.
 */
package com.jalvilio.mobile.entity;

public class CustomerFollows {
    private String followObjectId;
    private int followType;
	public String getFollowObjectId() {
		return followObjectId;
	}
	public void setFollowObjectId(String followObjectId) {
		this.followObjectId = followObjectId;
	}
	public int getFollowType() {
		return followType;
	}
	public void setFollowType(int followType) {
		this.followType = followType;
	}
    
    
}
