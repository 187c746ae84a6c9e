/*
 * Serializable display slot with an image, a name, a category type and the id of the product or
 * location it points to.
 */
package com.jalvilio.mobile.entity;

import java.io.Serializable;

public class Position implements Serializable {

	private static final long serialVersionUID = 4990866823390422362L;
	
	public String position;
	
	public String image;
	
	public String name;
	//产品的类型：1拍卖 ，2微喜,3精选
	public int categoryType;
	
	//产品的id 或者 所在位置的id
    public String  classificationId;
    
    public String hotareaId;

}
