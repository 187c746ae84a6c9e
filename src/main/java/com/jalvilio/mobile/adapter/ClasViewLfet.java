/*
 * Row holder for ClasPopRightAdapter, pairing a FocusedtrueTV title with a count TextView.
 */
package com.jalvilio.mobile.adapter;

import android.widget.TextView;

import com.jalvilio.mobile.ui.FocusedtrueTV;

class ClasViewLfet{
	FocusedtrueTV tv ;
	TextView tv_clas_right_num ;
}
