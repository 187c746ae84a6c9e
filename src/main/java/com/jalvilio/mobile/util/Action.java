/*
 * String constants used as intent action names, so every sender and receiver of an action must use
 * the same constant for their strings to match.
 */
package com.jalvilio.mobile.util;

public class Action {

    public final static String NOTAIL = "action.mypush.notail";
    public final static String INFORMATION = "action.mypush.information";
    public final static String MROPERTY = "action.mypush.property";
    public final static String COUPONUSE = "action.mypush.couponcanuse";
    public final static String MYCOUPON = "action.mypush.mycoupon";
    public final static String MYPERSON = "action.mypush.mypersonal";
    /**
     * Its value is a prefix of the other push actions, but intent actions match on the whole
     * string, so this names a separate action.
     */
    public final static String MYPUSH = "action.mypush";
    public final static String CLEAN_LOGIN = "action.clean.login";
    public final static String NO_MENU_ONCLICK = "action.no_menu_onclick";
    public final static String IS_ALL = "action.supplier.is_all";

    public final static String IS_MENU = "action.is_menu";
}
