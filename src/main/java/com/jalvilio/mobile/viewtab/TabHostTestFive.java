/*
 * Shows the tab_host_third_view layout as this tab's content and does nothing else once created.
 */
package com.jalvilio.mobile.viewtab;

import android.app.Activity;
import android.os.Bundle;

import com.jalvilio.mobile.cmccschool.R;

public class TabHostTestFive extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_host_third_view);
	}
}
