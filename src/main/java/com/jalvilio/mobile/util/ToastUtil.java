/*
 * Shows short toast messages: caller-supplied text, or a fixed network-error notice.
 */
package com.jalvilio.mobile.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context,String msg){
    	Toast.makeText(context, msg, 300).show();
    }

    public static void showNetWork(Context context){
    	Toast.makeText(context, "网络出错！请检查网络连接", 300).show();
    }

}
