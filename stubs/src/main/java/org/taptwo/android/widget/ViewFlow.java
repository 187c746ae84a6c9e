// Local stand-in for the ViewFlow library (the fork with setmSideBuffer / setTimeSpan / startAutoFlowTimer):
// an AdapterView that shows one page, the adapter's view at the current position. setSelection jumps to a
// page; a horizontal swipe goes to the next or previous page; startAutoFlowTimer moves to the next page
// every time span on the main looper while the view is attached. The side buffer is the number of real
// pages, used by the FlowIndicator for its dots.
package org.taptwo.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows only the adapter's view at the current index, built anew with no recycled view on each
 * selection, and a swipe or the auto-flow timer swaps that page at once; the library's ViewFlow
 * instead keeps neighbouring pages loaded around the current one and scrolls between them with an
 * animation.
 */
public class ViewFlow extends AdapterView<Adapter> {
	private Adapter mAdapter;
	private int mSideBuffer = 0;
	private FlowIndicator mIndicator;
	private long mTimeSpan = 3000;
	private int mCurrent = 0;
	private View mCurrentView;
	private boolean mAutoFlow = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private int mTouchSlop;
	private float mDownX;

	private Runnable mAutoFlowRunnable = new Runnable() {
		@Override
		public void run() {
			if (mAdapter != null && mCurrent + 1 < mAdapter.getCount()) {
				setSelection(mCurrent + 1);
			} else {
				setSelection(0);
			}
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		setSelection(0);
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		if (mIndicator != null) {
			mIndicator.setViewFlow(this);
			mIndicator.onSwitched(mCurrent);
		}
	}

	/** 实际页数(指示器的圆点数) */
	int getViewsCount() {
		return mSideBuffer;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
		mIndicator.onSwitched(mCurrent);
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	@Override
	public View getSelectedView() {
		return mCurrentView;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrent;
	}

	@Override
	public void setSelection(int position) {
		removeAllViewsInLayout();
		mCurrentView = null;
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		mCurrent = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		mCurrentView = mAdapter.getView(mCurrent, null, this);
		ViewGroup.LayoutParams lp = mCurrentView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(mCurrentView, -1, lp, true);
		requestLayout();
		invalidate();
		if (mIndicator != null) {
			mIndicator.onSwitched(mCurrent);
		}
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		mHandler.removeCallbacks(mAutoFlowRunnable);
		mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoFlow) {
			mHandler.removeCallbacks(mAutoFlowRunnable);
			mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mAutoFlowRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			return false;
		case MotionEvent.ACTION_MOVE:
			// 横向拖动超过阈值时由本控件翻页
			return Math.abs(ev.getX() - mDownX) > mTouchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			if (dx < -mTouchSlop && mAdapter != null && mCurrent + 1 < mAdapter.getCount()) {
				setSelection(mCurrent + 1);
			} else if (dx > mTouchSlop && mCurrent > 0) {
				setSelection(mCurrent - 1);
			}
			return true;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0;
		int h = 0;
		if (mCurrentView != null) {
			ViewGroup.LayoutParams lp = mCurrentView.getLayoutParams();
			mCurrentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
					getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
			w = mCurrentView.getMeasuredWidth();
			h = mCurrentView.getMeasuredHeight();
		}
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mCurrentView != null) {
			mCurrentView.layout(0, 0, mCurrentView.getMeasuredWidth(), mCurrentView.getMeasuredHeight());
		}
	}
}
