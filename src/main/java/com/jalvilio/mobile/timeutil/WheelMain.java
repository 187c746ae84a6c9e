/*
 * Drives five WheelViews from one layout as a date or date-time picker: initDateTimePicker gives
 * each wheel a numeric range and a starting position, and getTime reads the wheels back as text.
 * Wheel indexes are offsets: the year index plus 1900, and the month and day indexes plus 1. A
 * listener on the year and month wheels rebuilds the day wheel so its length matches the chosen
 * month. screenheight must be set before initDateTimePicker, which sizes the text from it.
 */
package com.jalvilio.mobile.timeutil;

import android.view.View;

import com.jalvilio.mobile.cmccschool.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日期（及时间）滚轮选择，装在 R.layout.timepicker 上（滚轮 id：year、month、day、hour、min）。
 * getTime() 给显示用的 "yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm"，getStrTime() 给比较用的
 * "yyyy-MM-dd HH:mm:ss"。
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/** 屏幕高度（像素），决定滚轮文字大小；在 initDateTimePicker 之前设置 */
	public int screenheight;
	private boolean hasSelectTime;
	private boolean hasSelectMin;

	/** 只选日期 */
	public WheelMain(View view) {
		this(view, false, false);
	}

	/**
	 * @param hasSelectTime 是否选小时
	 * @param hasSelectMin  是否选分钟（与小时一起）
	 */
	public WheelMain(View view, boolean hasSelectTime, boolean hasSelectMin) {
		this.hasSelectTime = hasSelectTime;
		// Minutes depend on hours: asking for minutes without hours shows neither.
		this.hasSelectMin = hasSelectTime && hasSelectMin;
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
	}

	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/**
	 * @param month 从 0 开始（Calendar.MONTH）
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		// Each adapter is set before its setCurrentItem, since setCurrentItem ignores calls while
		// a wheel has no items; year 2015 becomes index 115.
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(false);
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// The month wheel shows 01..12, so the zero-based month is already the right index: month
		// 2 shows "03".
		wv_month.setCurrentItem(month);

		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOf(year, month), "%02d"));
		// Because the day wheel is cyclic, a day past the month's end wraps around: day 31 in a
		// 29-day February becomes index 30 mod 29 = 1, shown as "02".
		wv_day.setCurrentItem(day - 1);

		wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wv_hours.setCyclic(true);
		wv_hours.setLabel("时");
		wv_hours.setCurrentItem(h);
		wv_hours.setVisibility(hasSelectTime ? View.VISIBLE : View.GONE);

		wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_mins.setCyclic(true);
		wv_mins.setLabel("分");
		wv_mins.setCurrentItem(m);
		wv_mins.setVisibility(hasSelectMin ? View.VISIBLE : View.GONE);

		// 年、月变了，日的天数跟着变
		OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
			// Rebuilding the day adapter pulls the day back to the new month's last day, e.g. 31
			// January changed to February 2015 becomes 28.
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int y = wv_year.getCurrentItem() + START_YEAR;
				int mo = wv_month.getCurrentItem();
				wv_day.setAdapter(new NumericWheelAdapter(1, daysOf(y, mo), "%02d"));
			}
		};
		// Added only after the starting positions are set, so the setup calls above do not trigger
		// a rebuild.
		wv_year.addChangingListener(dayUpdater);
		wv_month.addChangingListener(dayUpdater);

		// 文字大小随屏幕高度
		int textSize = screenheight * 3 / 100;
		// 3% of screen height, e.g. 1280 px gives 38 px text and 76 px rows; if screenheight is
		// left at 0 the rows have no height and the wheels draw nothing.
		wv_year.setTextSize(textSize);
		wv_month.setTextSize(textSize);
		wv_day.setTextSize(textSize);
		wv_hours.setTextSize(textSize);
		wv_mins.setTextSize(textSize);
	}

	private static int daysOf(int year, int month) {
		// Calendar months are zero-based like the wheel index, so the value passes straight
		// through.
		Calendar c = new GregorianCalendar(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private String date() {
		return String.format("%04d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}

	/** 显示用："yyyy-MM-dd"，带时间时 "yyyy-MM-dd HH:mm" */
	public String getTime() {
		if (!hasSelectTime) {
			return date();
		}
		// Hours are always included here; with minutes off the minute part is always 00.
		return date() + String.format(" %02d:%02d", wv_hours.getCurrentItem(),
				hasSelectMin ? wv_mins.getCurrentItem() : 0);
	}

	/** 比较用（带时间时）："yyyy-MM-dd HH:mm:ss" */
	public String getStrTime() {
		return getTime() + ":00";
	}
}
