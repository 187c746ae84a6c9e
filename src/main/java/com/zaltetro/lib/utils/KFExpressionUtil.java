/*
 * Passes text through, so callers get the same string back.
 */
package com.zaltetro.lib.utils;

import android.content.Context;

public class KFExpressionUtil {

	/** 表情文字转表情; 没有表情图, 文字原样返回 */
	public static String CNtoFace(Context context, String text) {
		return text;
	}
}
