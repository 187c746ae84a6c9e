/*
 * Shows a swipeable gallery of the images in SmartComApplication.currentImgDatas, with a "current
 * / total" counter and the title of the image in view. onCreate reads that shared list and the
 * "name" extra. initView then binds the pager to an ImgPageAdapter and fills the labels for the
 * first page. myPagerListener keeps the counter and title in step as pages change, and tapping
 * either the outer layout or the cancel area closes the screen.
 */
package com.jalvilio.mobile.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilio.mobile.adapter.ImgPageAdapter;
import com.jalvilio.mobile.application.SmartComApplication;
import com.jalvilio.mobile.cmccschool.R;
import com.jalvilio.mobile.entity.ImgData;

import java.util.ArrayList;
import java.util.List;

public class ProductImgActivity extends Activity{
    private RelativeLayout cancleRly;
    private ViewPager imgPager;
    private TextView curNumTV;
    private TextView numTv;
    private TextView contentTV;
    private TextView supNameTV;
    private int num = 0;
    public static ImgPageAdapter imageAdapter;
    
    LinearLayout lay;
    
    String supName;
    /**
     * Stays an empty list when the shared image list is null; otherwise it refers to the same list
     * object held by SmartComApplication.
     */
    List<ImgData> urls = new ArrayList<ImgData>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_product_imgs);
        
        supName = getIntent().getStringExtra("name");

        if (SmartComApplication.currentImgDatas != null) {
            urls = SmartComApplication.currentImgDatas;
        }
        initView();
    }
    
    List<ImgData> url = new ArrayList<ImgData>();
    private void initView() {
        
        cancleRly = (RelativeLayout) findViewById(R.id.cancleRly);
        lay = (LinearLayout) findViewById(R.id.lay);
        
        supNameTV = (TextView) findViewById(R.id.viewpager_supName);
        curNumTV = (TextView) findViewById(R.id.viewpager_curnum);
        numTv = (TextView) findViewById(R.id.viewpager_num);
        contentTV = (TextView) findViewById(R.id.viewpager_txt);
        imgPager = (ViewPager) findViewById(R.id.viewpager);
        imageAdapter = new ImgPageAdapter(urls, this);
        imgPager.setAdapter(imageAdapter);
        // The total is written once with a leading slash, so with five images this label reads
        // "/5" beside the current number.
        numTv.setText("/" + urls.size());
        supNameTV.setText(supName);
        imgPager.setCurrentItem(0);
        // Set by hand because selecting item 0 at start does not go through myPagerListener, which
        // is only attached below.
        curNumTV.setText("1");
        contentTV.setText(urls.get(0).getTitle());
        imgPager.setOnPageChangeListener(new myPagerListener());
        
        lay.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ProductImgActivity.this.finish();
            }
        });
        
        cancleRly.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ProductImgActivity.this.finish();
            }
        });
       
    }

    /**
     * 翻页时更新当前页码和图片标题
     */
    class myPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Pager positions are zero-based while the counter is one-based. Selecting position 2
         * shows "3", which reads as "3/5" beside the total, and the title comes from the same
         * index in urls.
         */
        @Override
        public void onPageSelected(int arg0) {
            int temp = arg0 + 1;
            curNumTV.setText("" + temp);
            contentTV.setText(urls.get(arg0).getTitle()); 
        }
    }
    
}
