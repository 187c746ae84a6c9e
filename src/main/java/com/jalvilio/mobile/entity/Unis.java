/*
 * Serializable alliance entry with a name, publish text and an alliance id; Supplier keeps a list
 * of these, and because they are Serializable they travel with a serialized Supplier.
 */
package com.jalvilio.mobile.entity;

import java.io.Serializable;

public class Unis implements Serializable{
	
	/**
	 * Fixed id, so serialized entries stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 1740196986338457378L;
	private String allianceName;
	private String alliancePublish;
	private String businessAllianceId;
	public String getAllianceName() {
		return allianceName;
	}
	public void setAllianceName(String allianceName) {
		this.allianceName = allianceName;
	}
	public String getAlliancePublish() {
		return alliancePublish;
	}
	public void setAlliancePublish(String alliancePublish) {
		this.alliancePublish = alliancePublish;
	}
	public String getBusinessAllianceId() {
		return businessAllianceId;
	}
	public void setBusinessAllianceId(String businessAllianceId) {
		this.businessAllianceId = businessAllianceId;
	}
    
}
