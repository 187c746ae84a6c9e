/*
 * Resolves resource ids by name and type in the given context's package through
 * Resources.getIdentifier, so the library can use the host app's layouts, ids and strings without
 * its R class.
 */
package com.zaltetro.lib.ui.widgets;

import android.content.Context;

/**
 * 按名字查应用的资源 id(客服库不引用应用的 R 类)。
 */
public class KFResUtil {

	private Context context;

	private KFResUtil(Context context) {
		this.context = context;
	}

	public static KFResUtil getResofR(Context context) {
		return new KFResUtil(context);
	}

	public int getString(String name) {
		return getIdentifier(name, "string");
	}

	public int getLayout(String name) {
		return getIdentifier(name, "layout");
	}

	public int getId(String name) {
		return getIdentifier(name, "id");
	}

	private int getIdentifier(String name, String type) {
		// Returns 0 when no resource has that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
