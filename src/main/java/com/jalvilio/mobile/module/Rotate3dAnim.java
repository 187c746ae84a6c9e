/*
 * Each frame interpolates an angle and a Z depth in a straight line, applies them to a Camera to
 * get a perspective matrix, and shifts that matrix so the rotation turns around the given center.
 * The Camera is created in initialize, which the animation framework calls before any frame.
 */
package com.jalvilio.mobile.module;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴的 3D 翻转动画（翻卡片用）：角度从 fromDegrees 转到 toDegrees，
 * 深度（Z 方向平移）从 fromDepth 变到 toDepth，以 (centerX, centerY) 为中心
 */
public class Rotate3dAnim extends Animation {

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mFromDepth;
	private final float mToDepth;
	private final float mCenterX;
	private final float mCenterY;
	/**
	 * Not final because it is created in initialize; applyTransformation would hit null if called
	 * before initialize.
	 */
	private Camera mCamera;

	public Rotate3dAnim(float fromDegrees, float toDegrees, float fromDepth, float toDepth,
			float centerX, float centerY) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mFromDepth = fromDepth;
		mToDepth = toDepth;
		mCenterX = centerX;
		mCenterY = centerY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// From 0 to 90 degrees, time 0.5 gives 0 + 90 * 0.5 = 45 degrees.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		float depth = mFromDepth + (mToDepth - mFromDepth) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// save and restore leave the Camera unchanged between frames, so each frame starts from
		// the same state.
		mCamera.save();
		mCamera.translate(0.0f, 0.0f, depth);
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// 以中心点为轴
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
