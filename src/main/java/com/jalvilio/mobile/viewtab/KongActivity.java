package com.jalvilio.mobile.viewtab;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Blank placeholder screen with no layout resource, state or listeners.
 */
public class KongActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = new View(this);
        // 空白占位页面
        this.setContentView(v);
    }
}
