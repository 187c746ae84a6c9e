// Local stand-in for the ViewFlow library's CircleFlowIndicator: a View that draws one dot per page of its
// ViewFlow (the side buffer count), the current page's dot filled and the others as rings.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Width is four radii per dot plus padding. onSwitched wraps the position by the ViewFlow's view
 * count, so position 5 with 3 views fills the third dot. Colour and radius are fixed here, not
 * read from XML attributes.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	private ViewFlow mViewFlow;
	private int mCurrent = 0;
	private float mRadius;
	private Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * context.getResources().getDisplayMetrics().density;
		mFill.setStyle(Paint.Style.FILL);
		mFill.setColor(Color.WHITE);
		mRing.setStyle(Paint.Style.STROKE);
		mRing.setStrokeWidth(mRadius / 3);
		mRing.setColor(Color.WHITE);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(int position) {
		int count = count();
		mCurrent = count > 0 ? position % count : 0;
		invalidate();
	}

	private int count() {
		return mViewFlow == null ? 0 : mViewFlow.getViewsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) (count() * mRadius * 4) + getPaddingLeft() + getPaddingRight();
		int h = (int) (mRadius * 2 + 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		// 圆点居中排列，间距为一个直径
		float step = mRadius * 4;
		float left = (getWidth() - count * step) / 2 + mRadius * 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			canvas.drawCircle(cx, cy, mRadius, i == mCurrent ? mFill : mRing);
		}
	}
}
