// Local stand-in for an obfuscated UnionPay plugin class used by nocard/views/listview: one list item,
// c() its text and d() its kind (0 shows the list's icon).
package com.unionpay.mobile.android.model;

public class c {
	private String text;
	private int kind;

	public c(String text, int kind) {
		this.text = text;
		this.kind = kind;
	}

	public String c() {
		return text;
	}

	public int d() {
		return kind;
	}
}
