// Local stand-in for an obfuscated UnionPay plugin class used by nocard/views/listview: y is the default
// row height in px.
package com.unionpay.mobile.android.global;

public class a {
	public static int y = 60;
}
