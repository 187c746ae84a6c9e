/*
 * Payment method entry with an id, a payment type id, a description and an operator type.
 */
package com.jalvilio.mobile.entity;

//支付方式
public class PayMethod {
	public String id;
	public String paymenttypeId;
	public String description;
	public String operatorsType;
}
