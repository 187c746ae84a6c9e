/*
 * Shows the about screen. Its text comes from a raw resource read through TxtReader into the
 * content view, and a back button closes the screen. The phone icon and the phone label both open
 * the dialer with the same preset number, and MobclickAgent is notified on each pause and resume.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.util.TxtReader;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;

/**
 * 关于界面
 */
public class AppAboutActivity extends Activity {
	
	private Button back;
	private TextView about_www;
	InputStream inputStream;
	
	/**关于内容**/
	private TextView content;
	
	private ImageView phone;
	private TextView phoneTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_app_about);
		about_www = (TextView) findViewById(R.id.about_www);
		about_www.setText("www.company.example");
		/**关于内容说明 **/
		inputStream = getResources().openRawResource(R.raw.app_about_he);
		back = (Button) findViewById(R.id.about_back);
		back.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View v){
						finish();
					}
				}
		);
		String str = TxtReader.getString(inputStream);
		phone = (ImageView) findViewById(R.id.phone);
		phone.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				String mobileStr = "4001234567";
				// ACTION_DIAL opens the dialer with the number already filled in and leaves
				// placing the call to the user.
				Intent intent= new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileStr)); 
				startActivity(intent); 	
			}
		});		
		phoneTV = (TextView) findViewById(R.id.about_phone);
		phoneTV.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				String mobileStr = "4001234567";
				Intent intent= new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobileStr)); 
				startActivity(intent); 	
			}
		});
		content = (TextView) findViewById(R.id.about_content);		
		content.setText(str);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
