/*
 * Customer suggestion with content, creation time, status, channel, conclusion, description and
 * its list of handling records, each field reached through a plain getter and setter.
 */
package com.jalvilio.mobile.entity;

import java.util.List;

public class Suggestion {
	private String id;//建议
	private String scontent;//建议内容
	private String timeCreated;//提议创建时间
	/**
	 * sstatus and channel are raw ints defaulting to 0; no constants here define their values.
	 */
	private int sstatus;//建议状态+
	private int channel;//建议渠道
	private String sresult;//建议结论
    /**
     * Null until set; the setter stores the caller's list itself, so later edits to that list
     * appear through the getter.
     */
    private List<Suggestionrecord> suggestionrecords;//处理记录
	private String description;
	public List<Suggestionrecord> getSuggestionrecords() {
		return suggestionrecords;
	}

	public void setSuggestionrecords(List<Suggestionrecord> suggestionrecords) {
		this.suggestionrecords = suggestionrecords;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getScontent() {
		return scontent;
	}
	public void setScontent(String scontent) {
		this.scontent = scontent;
	}
	public String getTimeCreated() {
		return timeCreated;
	}
	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}
	public int getSstatus() {
		return sstatus;
	}
	public void setSstatus(int sstatus) {
		this.sstatus = sstatus;
	}
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	public String getSresult() {
		return sresult;
	}
	public void setSresult(String sresult) {
		this.sresult = sresult;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
}
