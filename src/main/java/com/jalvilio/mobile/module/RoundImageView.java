/*
 * onDraw replaces ImageView's own drawing. It paints the drawable's bitmap through a BitmapShader
 * into a circle whose diameter is the shorter side of the padded content area, centered in that
 * area. The shader matrix scales the bitmap to cover the circle and centers it.
 */
package com.jalvilio.mobile.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片按中心裁剪缩放后画在内切圆里
 */
public class RoundImageView extends ImageView {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The paint and the matrix are reused across draws; only the shader is rebuilt on each draw.
	 */
	private Matrix mShaderMatrix = new Matrix();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || w <= 0 || h <= 0) {
			return;
		}
		// Assumes a BitmapDrawable; any other drawable type makes this cast throw
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		float size = Math.min(w, h);
		// 按中心裁剪：短边填满直径
		float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
		float left = getPaddingLeft() + (w - size) / 2f;
		float top = getPaddingTop() + (h - size) / 2f;
		mShaderMatrix.reset();
		mShaderMatrix.setScale(scale, scale);
		// Centers the scaled bitmap on the circle; in the example above the y offset is top + (100
		// - 200) / 2 = top - 50.
		mShaderMatrix.postTranslate(left + (size - bitmap.getWidth() * scale) / 2f,
				top + (size - bitmap.getHeight() * scale) / 2f);
		// CLAMP only affects pixels outside the bitmap, and the covering scale keeps those away
		// from the circle.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(left + size / 2f, top + size / 2f, size / 2f, mPaint);
	}
}
