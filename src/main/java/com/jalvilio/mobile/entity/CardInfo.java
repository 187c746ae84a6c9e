package com.jalvilio.mobile.entity;

import java.io.Serializable;

/**
 * Membership card record. The type, charge and upgrade codes are strings, so compare them with
 * equals against the constants above, not as numbers.
 */
public class CardInfo implements Serializable {
	/**
	 * 代表无收费排名
	 */
	public static final String CHARGETAG_NO = "2";
	/**
	 * 代表有收费排名
	 */
	public static final String CHARGETAG_YES = "1";
	
	/**
	 * 积分
	 */
	public static final String CARDTYPE_POINT = "1";
	/**
	 * 储蓄消费
	 */
	public static final String CARDTYPE_REBATE = "2";
	
	/**
	 * 不能升级
	 */
	public static final String UPGRADE_NO = "1";
	/**
	 * 能升级
	 */
	public static final String UPGRADE_YES = "2";
	
	
	private static final long serialVersionUID = -8453428777279749371L;
	//会员卡ID
	public String id;
	//所属会员卡编号
	public String cardNo;
	//会员等级名称
	public String gradeName;
	//所属会员店铺编号
	public String shopNo;
	// VIP类型：1：积分，2：消费 
	public String cardType;	
	//折扣率
	public String ratio;
	//余额
	public double cashAmount;
	//返利
	public double rebate;	
	//积分
	public Integer point;

	//是否是有收费排名
	public String chargeTag;
	//商家名称 增值属性
	public String shopName;
	//商家Id 增值属性
	public String supplierId;
	//描述
	public String remark;
	// 是否已经存在大类商家
	public boolean hasSubbranch;
	//商家状态
	public int supplierStatus;
	
	/**
	 * Holds UPGRADE_NO or UPGRADE_YES. Unlike chargeTag, "1" means no here and "2" means yes.
	 */
	public String upgrade;
	//商家名
	public String supplierName;

}
