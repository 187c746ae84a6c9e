/*
 * Shows one suggestion, taken from SmartComApplication.currentSuggestion, with its creation time,
 * content and a three-row progress timeline. The suggestion's status, from 1 to 3, decides how
 * many timeline rows are visible, and status 3 also reveals the result text. The suggestion's
 * records then fill each row's label and time according to each record's own status. So which rows
 * are visible and what they say come from two separate sources.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.Suggestion;
import com.jalvilio.mobile.entity.Suggestionrecord;
import com.jalvilio.mobile.util.CodeFromat;

public class SuggestionDetailActivity  extends Activity{
	private LayoutInflater mInflater;
	private Context mContext;
	private Button back;
	private TextView timeTv,contentTv;
	private LinearLayout lay_state3,lay_state2,lay_state1,lay_result;
	private TextView lay_state1_txt,lay_state1_time,lay_state2_txt,lay_state2_time,lay_state3_txt,lay_state3_time,tv,
	resultTv;
	/**
	 * Read from an application-wide field, so the caller must set currentSuggestion before
	 * starting this activity.
	 */
	private Suggestion suggestion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_property_suggestion_detail);
		mInflater = LayoutInflater.from(this);
		mContext = this;
		suggestion= SmartComApplication.currentSuggestion;
		init();
		// init must run first because setdata writes into the views it looks up.
		setdata();
	}
	private void setdata() {
		timeTv.setText(CodeFromat.subTimeByT(suggestion.getTimeCreated()));
		contentTv.setText(suggestion.getScontent());
		
		// Status 1 shows only row one, status 2 shows rows one and two, and status 3 shows all
		// three plus the result; any other value leaves the layout's default visibility.
		int state=suggestion.getSstatus();
		
		if(1==state){
			lay_state3.setVisibility(View.GONE);
			lay_state2.setVisibility(View.GONE);
			lay_state1.setVisibility(View.VISIBLE);
			lay_result.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
		}else if(2==state){
			lay_state3.setVisibility(View.GONE);
			lay_state2.setVisibility(View.VISIBLE);
			lay_state1.setVisibility(View.VISIBLE);
			lay_result.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
		}else if(3==state){
			lay_state3.setVisibility(View.VISIBLE);
			lay_state2.setVisibility(View.VISIBLE);
			lay_state1.setVisibility(View.VISIBLE);
			lay_result.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
			// The result text is only set when the suggestion is in status 3.
			resultTv.setText(suggestion.getSresult());
		}
		
		// Records are matched to rows by status, not by position: records with statuses 1 and then
		// 2 fill rows one and two. When two records share a status, the later one overwrites the
		// earlier row text.
		int size=suggestion.getSuggestionrecords().size();
		for (int i=0;i<size;i++) {
			Suggestionrecord suggestionrecord=suggestion.getSuggestionrecords().get(i);
			if(suggestionrecord.getSrStatus()==1){
				lay_state1_txt.setText("等待处理");
				lay_state1_time.setText(CodeFromat.orderTime(suggestionrecord.getTimeUpdated()));
			}else if(suggestionrecord.getSrStatus()==2){
				// For statuses 2 and 3 the handler's name is appended to the row label.
				lay_state2_txt.setText("已受理(负责人:"+suggestionrecord.getDealPeople()+")");
				lay_state2_time.setText(CodeFromat.orderTime(suggestionrecord.getTimeUpdated()));
			}else if(suggestionrecord.getSrStatus()==3){
				lay_state3_txt.setText("已处理(负责人:"+suggestionrecord.getDealPeople()+")");
				lay_state3_time.setText(CodeFromat.orderTime(suggestionrecord.getTimeUpdated()));
			}
		}
	}
	private void init() {
		back=(Button)findViewById(R.id.back);
		// The back button closes this screen.
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SuggestionDetailActivity.this.finish();
			}
		});
		
		timeTv=(TextView)findViewById(R.id.time);
		contentTv=(TextView)findViewById(R.id.content);
		lay_state3=(LinearLayout)findViewById(R.id.lay_state_3);
		lay_state2=(LinearLayout)findViewById(R.id.lay_state_2);
		lay_state1=(LinearLayout)findViewById(R.id.lay_state_1);
		
		lay_state1_txt=(TextView)findViewById(R.id.state_1_txt);
		lay_state1_time=(TextView)findViewById(R.id.state_1_time);
		lay_state2_txt=(TextView)findViewById(R.id.state_2_txt);
		lay_state2_time=(TextView)findViewById(R.id.state_2_time);
		lay_state3_txt=(TextView)findViewById(R.id.state_3_txt);
		lay_state3_time=(TextView)findViewById(R.id.state_3_time);
		
		
		lay_result=(LinearLayout)findViewById(R.id.lay_result);
		tv=(TextView)findViewById(R.id.tv3);
		resultTv=(TextView)findViewById(R.id.result_txt);
	}
}
