/*
 * Lists product categories from SmartComApplication.threeTypes in an expandable list, under a
 * title taken from the "nameTxt" intent extra. It registers for the FINISH_ACTIVITY broadcast
 * through BroadcastActivity when created and unregisters in onDestroy. It also reports resume and
 * pause to the Umeng MobclickAgent for usage statistics.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.TypeTwoExAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.broadcast.BroadcastActivity;
import com.jalvilio.mobile.cmccschool.R;
import com.umeng.analytics.MobclickAgent;

public class ProductSecondTypeActivity extends Activity{
    private ExpandableListView expandableListView;
    private TypeTwoExAdapter exAdapter;
   
    private TextView titler;
    private Button cancleBtn;
    private BroadcastActivity broadcastActivity;
    
    private String titlberName="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_product_type_two);
        
        titlberName = getIntent().getStringExtra("nameTxt");
        
        broadcastActivity = new BroadcastActivity(this, this);
        // This registration is undone in onDestroy, which is why the same BroadcastActivity
        // instance is kept in a field.
        broadcastActivity.registBroad(BroadcastActivity.FINISH_ACTIVITY);
        
        initView();
    }
    private void initView() {
        titler = (TextView) findViewById(R.id.product_type_two_name);
        titler.setText(titlberName);
        
        expandableListView = (ExpandableListView) findViewById(R.id.product_type_two_exlist);
        expandableListView.setDivider(null);
        cancleBtn = (Button) findViewById(R.id.product_type_two_cancle);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ProductSecondTypeActivity.this.finish();
            }
        });
        
        // With both the group indicator and the divider cleared, the list shows neither the
        // default expand arrows nor separator lines, so row visuals come from the adapter alone.
        expandableListView.setGroupIndicator(null);  
        exAdapter = new TypeTwoExAdapter(this, SmartComApplication.threeTypes);
        expandableListView.setAdapter(exAdapter);
    }
    
    /**
     * MobclickAgent.onPause and onResume are called as a pair from these lifecycle methods, so
     * each visible period of the screen is counted.
     */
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
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastActivity.unregistBroad();
    }
}
