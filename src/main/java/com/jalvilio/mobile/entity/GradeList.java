/*
 * Serializable pairing of a supplier id with its rebate value.
 */
package com.jalvilio.mobile.entity;

import java.io.Serializable;

public class GradeList implements Serializable{
	
	private static final long serialVersionUID = 4026355679834917811L;
	public double rebateValue;
	public String supplierId;


}
