/*
 * Holds two integer type codes, 1 and 2, and the field-name strings for customer, hot area,
 * supplier and city list data.
 */
package com.jalvilio.mobile.consts;

public class GsonConsts {
    public static final int REG_TYPE = 1;
    public static final int LOST_TYPE = 2;
    public static final String CUSTOMER = "customer";
    public static final String HOTAREA = "hotArea";
    public static final String HOTAREAS = "hotareas";
    public static final String SUPPLIERS = "suppliers";
    public static final String CITYMODE = "cityserveraddressList";
}
