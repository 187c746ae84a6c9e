/*
 * Custom View that draws adapter items in a vertical column around a highlighted centre row and
 * lets the user drag or fling through them. The position is kept as currentItem plus
 * scrollingOffset, a pixel shift of less than one row: doScroll adds movement, turns each whole
 * row into an item change and notifies listeners. A Scroller animates flings and the final snap,
 * and computeScroll feeds its progress into doScroll and, when it stops, either starts justify or
 * ends scrolling. Non-cyclic wheels stop at the first and last items; cyclic ones wrap with modulo
 * arithmetic.
 */
package com.jalvilio.mobile.timeutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或甩动选值，停下时对齐到最近的一项，中间一行为当前项，右侧可带单位标签。
 */
public class WheelView extends View {

	/** 对齐动画时长（毫秒） */
	private static final int JUSTIFY_DURATION = 300;
	/**
	 * Number of rows that fit in the measured height; drawing adds one extra row above and one
	 * below.
	 */
	private static final int DEF_VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	private int visibleItems = DEF_VISIBLE_ITEMS;

	private Paint itemPaint;
	private Paint valuePaint;
	private Paint linePaint;
	private int textSize;
	private int itemHeight;

	// 当前项相对中线的偏移（像素），向下为正
	private int scrollingOffset;
	/**
	 * Fractional drag pixels carried between onScroll calls, so slow drags are not lost to int
	 * truncation.
	 */
	private float pendingDelta;
	private boolean isScrolling;
	/**
	 * True while the Scroller runs the snap animation rather than a fling; computeScroll uses it
	 * to decide what follows when the Scroller stops.
	 */
	private boolean isJustifying;
	/**
	 * Set from ACTION_DOWN until UP or CANCEL; computeScroll does nothing while it is true.
	 */
	private boolean isTouching;
	/**
	 * Last Scroller Y read; each animation starts at 0, so the difference gives the step in pixels
	 * per frame.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press off, a press held still before dragging still produces onScroll events.
		gestureDetector.setIsLongpressEnabled(false);
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setColor(0xFF999999);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(0xFF222222);
		valuePaint.setFakeBoldText(true);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(0xFFF08300);
		linePaint.setStrokeWidth(2);
		// Default text size of 18sp converted to pixels; WheelMain replaces it with a size based
		// on screen height.
		setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
		setBackgroundColor(Color.WHITE);
	}

	/** 文字大小（像素），行高随之变为两倍字高 */
	public void setTextSize(int size) {
		textSize = size;
		itemPaint.setTextSize(size);
		valuePaint.setTextSize(size);
		// Rows are twice the text size, e.g. 38 px text gives 76 px rows, used both for measuring
		// and for the scroll arithmetic.
		itemHeight = size * 2;
		requestLayout();
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Any partial scroll is dropped so the new items start aligned.
		scrollingOffset = 0;
		// 新适配器条目变少时当前项收到范围内
		int count = getItemsCount();
		if (count > 0 && currentItem >= count) {
			int old = currentItem;
			currentItem = count - 1;
			// Listeners hear of the clamp like any other change, e.g. going from 31 items to 28
			// moves index 30 to 27.
			notifyChangingListeners(old, currentItem);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Cyclic wheels wrap out-of-range indexes, e.g. -1 of 12 becomes 11 and 13 becomes 1;
			// non-cyclic ones ignore them.
			index = ((index % count) + count) % count;
		}
		// Stops any fling or snap and clears the offset so the new item sits exactly on the centre
		// line.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	// ---------------- 测量与绘制 ----------------

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
			// Width estimate: the width of "0" times the adapter's longest item, plus the label
			// width, plus one text size of slack, plus padding.
			width = (int) (valuePaint.measureText("0") * Math.max(maxLength, 1)) + labelWidth()
					+ textSize + getPaddingLeft() + getPaddingRight();
			width = Math.max(width, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// Height fits visibleItems rows, e.g. 5 rows of 76 px gives 380 px plus padding.
			height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
			height = Math.max(height, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	private int labelWidth() {
		// Label width plus a gap of a quarter text size, the same gap used when the label is
		// drawn.
		return label == null || label.length() == 0 ? 0 : (int) valuePaint.measureText(label) + textSize / 4;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		// 数字和标签整体居中
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - labelWidth()) / 2f;
		// Distance from a row's centre to its text baseline, so the text is centred vertically in
		// the row.
		float baseline = -(valuePaint.ascent() + valuePaint.descent()) / 2f;

		// 中间选中行的上下两条线
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);

		// One more than half the visible rows, 3 for 5, so the partly scrolled rows at both edges
		// are drawn too.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// Each row centre moves with scrollingOffset; a positive offset shifts every row down.
			float y = centerY + i * itemHeight + scrollingOffset;
			float distance = Math.abs(y - centerY);
			// The row lying within half a row of the centre is drawn bold and dark, so the
			// highlight follows the finger during a drag.
			boolean selected = distance < itemHeight / 2f;
			Paint paint = selected ? valuePaint : itemPaint;
			// 离中线越远越淡
			int alpha = (int) (255 * (1f - Math.min(distance / (itemHeight * (half + 0.5f)), 0.8f)));
			paint.setAlpha(alpha);
			canvas.drawText(text, centerX, y + baseline, paint);
		}
		// Restores full opacity, since the loop leaves valuePaint at the last row's alpha and the
		// label is drawn with it.
		valuePaint.setAlpha(255);
		if (label != null && label.length() > 0) {
			String text = adapter.getItem(currentItem);
			float textWidth = text == null ? 0 : valuePaint.measureText(text);
			// The label starts just right of the current value's text; alignment is switched back
			// afterwards because item drawing relies on CENTER.
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, centerX + textWidth / 2 + textSize / 4, centerY + baseline, valuePaint);
			valuePaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	// ---------------- 拖动、甩动与对齐 ----------------

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An empty wheel still consumes touches but never scrolls.
		if (getItemsCount() == 0) {
			return true;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			isTouching = true;
			if (getParent() != null) {
				// 拖动滚轮时不让外层（对话框、滚动视图）抢走事件
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		// A release that the detector handles as a fling lets the fling run, and alignment waits
		// for computeScroll; any other release or a cancel aligns at once.
		boolean flung = gestureDetector.onTouchEvent(event) && action == MotionEvent.ACTION_UP;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			isTouching = false;
			if (!flung) {
				justify();
			}
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops a running fling or snap where it is; the partial offset is kept
			// and dragging continues from it.
			if (isScrolling) {
				scroller.forceFinished(true);
				isJustifying = false;
			}
			pendingDelta = 0;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous Y minus the current Y, so negating it makes a downward
			// drag positive; only whole pixels go to doScroll, e.g. 2.7 sends 2 and keeps 0.7.
			pendingDelta -= distanceY;
			int delta = (int) pendingDelta;
			pendingDelta -= delta;
			doScroll(delta);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			isJustifying = false;
			lastScrollY = 0;
			// Starts from 0 with practically unbounded limits; the wheel's own ends are enforced
			// by doScroll, not by the Scroller.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			invalidate();
			return true;
		}
	};

	/** 移动 delta 像素；整行整行地换当前项，非循环时到头为止 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		// Whole rows in the offset become item changes: with 76 px rows, offset 0 plus delta 100
		// gives one row, the previous item becomes current and 24 px remain; -100 moves to the
		// next item and leaves -24.
		scrollingOffset += delta;
		int rows = scrollingOffset / itemHeight;
		int pos = currentItem - rows;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// Non-cyclic ends stop the move after the rows that are left, e.g. 3 rows up from item
			// 1 moves only 1.
			rows = currentItem;
			pos = 0;
		} else if (pos >= count) {
			rows = currentItem - (count - 1);
			pos = count - 1;
		}
		scrollingOffset -= rows * itemHeight;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		if (!isCyclic) {
			// Pulling past the first or last item leaves no offset; a fling is stopped there, but
			// a running snap is left to finish.
			if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0)) {
				scrollingOffset = 0;
				// 甩到头就停
				if (!isJustifying) {
					scroller.forceFinished(true);
				}
			}
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		// 手指按着时由拖动处理，松手后才甩动或对齐
		if (!isScrolling || isTouching) {
			return;
		}
		// Applies the Scroller's movement since the previous frame and keeps asking for frames
		// until it ends.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (!scroller.isFinished()) {
				postInvalidate();
				return;
			}
		}
		// Once the Scroller has stopped, a finished snap ends scrolling and a finished fling is
		// followed by a snap.
		if (isJustifying) {
			finishScrolling();
		} else {
			justify();
		}
	}

	/** 对齐到最近的一项 */
	private void justify() {
		if (itemHeight == 0) {
			return;
		}
		// Picks the nearest row: with 76 px rows an offset of 50, more than half, moves 26 further
		// to a full row, which doScroll turns into an item change; an offset of 20 moves back by
		// 20.
		int offset = scrollingOffset;
		int delta = -offset;
		if (offset > itemHeight / 2) {
			delta = itemHeight - offset;
		} else if (offset < -itemHeight / 2) {
			delta = -itemHeight - offset;
		}
		if (!isCyclic) {
			int count = getItemsCount();
			// At the first or last item of a non-cyclic wheel, a snap toward a neighbour that does
			// not exist becomes a snap back to 0.
			if ((currentItem == 0 && delta > 0 && offset >= 0) || (currentItem == count - 1 && delta < 0 && offset <= 0)) {
				delta = -offset;
			}
		}
		// Nothing to move: scrolling ends now instead of starting an empty animation.
		if (delta == 0) {
			finishScrolling();
			return;
		}
		startScrolling();
		isJustifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
		invalidate();
	}

	private void startScrolling() {
		isScrolling = true;
	}

	private void finishScrolling() {
		isJustifying = false;
		// Clears any leftover offset so the current item sits on the centre line.
		scrollingOffset = 0;
		isScrolling = false;
		invalidate();
	}
}
