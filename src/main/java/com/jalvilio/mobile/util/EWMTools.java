package com.jalvilio.mobile.util;

import java.util.Hashtable;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvilio.mobile.cmccschool.R;

/**
 * 二维码（zxing）：消费密码生成二维码并在对话框里显示。
 */
public class EWMTools {

	private static final int SIZE = 400;

	public static void showEWM(String code, Context context) throws WriterException {
		Bitmap bitmap = createQRCode(code, SIZE);
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ewm_dialog);
		((ImageView) dialog.findViewById(R.id.ewm_img)).setImageBitmap(bitmap);
		((TextView) dialog.findViewById(R.id.ewm_code)).setText(CodeFromat.fromat(code));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private static Bitmap createQRCode(String str, int size) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, size, size, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
