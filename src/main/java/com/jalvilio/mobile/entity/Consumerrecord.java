/*
 * Plain record of one card transaction: the amount, the balance after it, and a type code from the
 * three TYPE constants.
 */
package com.jalvilio.mobile.entity;

public class Consumerrecord  {
	
	   public final static String TYPE_CONSUM= "2";
	   public final static String TYPE_CHAEGE="1";
	   public final static String TYPE_REFUND="3";

	
	public String id;
	public String membercardId;
	public double consume;
	public double balance;
	public String description;
	
	//con_name
	public String consumerName;
	public String consumerType;
	/**
	 * Starts empty rather than null.
	 */
	public String consumeTime="";
	
	
}
