/*
 * Holds one seller news item: topic, body, description, start time and the Supplier it belongs to.
 * The description is write-only here; every other field has a getter.
 */
package com.jalvilio.mobile.entity;

/**
 * 商家新闻
 */
public class ProNews {

	private String id;
	private String ptopic;
	private String pcontent;
	private String description;
	/**
	 * The start time stays a string; nothing here parses it.
	 */
	private String pbeginTime;
	/**
	 * Null when never set; the getter hands back the same reference.
	 */
	private Supplier supplier;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPtopic() {
		return ptopic;
	}
	public void setPtopic(String ptopic) {
		this.ptopic = ptopic;
	}
	public String getPcontent() {
		return pcontent;
	}
	public void setPcontent(String pcontent) {
		this.pcontent = pcontent;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPbeginTime() {
		return pbeginTime;
	}
	public void setPbeginTime(String pbeginTime) {
		this.pbeginTime = pbeginTime;
	}
	public Supplier getSupplier() {
		return supplier;
	}
	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}
}
