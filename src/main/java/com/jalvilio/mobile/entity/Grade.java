/*
 * Plain holder for one received review, with its score as a string and a list of supplier replies.
 * Grade type and IP can be set but not read here.
 */
package com.jalvilio.mobile.entity;

import java.util.List;

/**
 * 评价
 */
public class Grade {

	private String id;
	private String content;
	private String grade;//"1".."5"
	private String gradeType;
	private String currentIP;
	private String timeCreated;
	/**
	 * A plain per-entry int that is set and read as given; this class does not compute it.
	 */
	private int totalCount;
	/**
	 * Starts null and is replaced wholesale by setSupplierGrades, which stores the given list
	 * without copying.
	 */
	private List<String> supplierGrades;//商家回复

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public void setGradeType(String gradeType) {
		this.gradeType = gradeType;
	}
	public void setCurrentIP(String currentIP) {
		this.currentIP = currentIP;
	}
	public String getTimeCreated() {
		return timeCreated;
	}
	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}
	public int getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public List<String> getSupplierGrades() {
		return supplierGrades;
	}
	public void setSupplierGrades(List<String> supplierGrades) {
		this.supplierGrades = supplierGrades;
	}
}
