/*
 * Service request record with title, description, result, creation time, channel and status codes,
 * plus two lists: its service projects and its ServiceState entries.
 */
package com.jalvilio.mobile.entity;

import java.util.List;

public class Servicedeclaration  {
   
	private String description;
	private String id;
	/**
	 * repairChannel and sdStatus are raw ints that default to 0; no constants in this class give
	 * their meaning.
	 */
	private int repairChannel;
	private int sdStatus;
	private String stitle;
	private String sresult;
	private String timeCreated;
	/**
	 * Both lists start null and the getters return them as stored, so callers must handle null.
	 */
	private List<Serviceproject> serviceprojects;
	private List<ServiceState> serviceStates ;
	public List<ServiceState> getServiceStates() {
		return serviceStates;
	}
	public void setServiceStates(List<ServiceState> serviceStates) {
		this.serviceStates = serviceStates;
	}
	public List<Serviceproject> getServiceprojects() {
		return serviceprojects;
	}
	/**
	 * Stores the given list reference directly, so later changes made by the caller show through
	 * the getter.
	 */
	public void setServiceprojects(List<Serviceproject> serviceprojects) {
		this.serviceprojects = serviceprojects;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getRepairChannel() {
		return repairChannel;
	}
	public void setRepairChannel(int repairChannel) {
		this.repairChannel = repairChannel;
	}
	public String getStitle() {
		return stitle;
	}
	public void setStitle(String stitle) {
		this.stitle = stitle;
	}
	public String getSresult() {
		return sresult;
	}
	public void setSresult(String sresult) {
		this.sresult = sresult;
	}
	public String getTimeCreated() {
		return timeCreated;
	}
	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}
	public int getSdStatus() {
		return sdStatus;
	}
	public void setSdStatus(int sdStatus) {
		this.sdStatus = sdStatus;
	}
}
