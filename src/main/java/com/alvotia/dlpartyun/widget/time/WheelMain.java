/*
 * Drives the year, month, day and optional hour and minute WheelViews found in a given view.
 * initDateTimePicker gives each wheel its number range and starting item. It then ties the year
 * and month wheels to updateDays, so the day wheel always holds the length of the chosen month.
 * getTime reads all wheels back into one text. initDateTimePicker must run before getTime, because
 * only it looks up the wheels.
 */
package com.alvotia.dlpartyun.widget.time;

import android.view.View;

import com.alvotia.dlpartyun.R;

/**
 * 日期（可带时间）选择：年、月、日（、时、分）滚轮，月份从0开始
 */
public class WheelMain {
	/**
	 * The year wheel's item index is year - START_YEAR, so 2024 is item 124; years outside
	 * 1900..2100 are clamped by WheelView.setCurrentItem.
	 */
	private static final int START_YEAR = 1900, END_YEAR = 2100;

	private final View view;
	private final boolean hasTime;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/**
	 * Must be set before initDateTimePicker. It is read only there, to derive the text size.
	 */
	public int screenheight;

	public WheelMain(boolean hasTime, View view) {
		this.hasTime = hasTime;
		this.view = view;
	}

	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/**
	 * @param month 从0开始的月份
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		// 按屏幕高度定字号
		int textSize = screenheight / 100 * 3;

		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setLabel("年");
		// The year and month items are set before updateDays, because updateDays reads them to
		// size the day wheel.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// month is zero-based and is used directly as the item index, so 0 shows "01".
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		// This first call is explicit because the listeners are not attached yet. It must come
		// before setCurrentItem, which does nothing while the day wheel has no adapter.
		updateDays();
		wv_day.setCurrentItem(day - 1);

		// 年或月变化时，重新计算当月天数
		OnWheelChangedListener dateListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// Attached only after the initial items are set, so setting up does not run updateDays for
		// each wheel.
		wv_year.addChangingListener(dateListener);
		wv_month.addChangingListener(dateListener);

		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
		if (hasTime) {
			wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(h);
			wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(m);
		} else {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
		// The size is screenheight/100*3 in integer steps, so 1920 gives 57. A screenheight below
		// 100, or one never set, gives 0; the wheels then keep their own default size.
		if (textSize > 0) {
			wv_year.TEXT_SIZE = wv_month.TEXT_SIZE = wv_day.TEXT_SIZE = wv_hours.TEXT_SIZE = wv_mins.TEXT_SIZE = textSize;
		}
	}

	private void updateDays() {
		// Item indexes are turned back into real values: item 124 is 2024, and month item 1 is 2
		// (February).
		int year = wv_year.getCurrentItem() + START_YEAR;
		int month = wv_month.getCurrentItem() + 1;
		int days;
		if (month == 2) {
			// Gregorian leap years: 2024 and 2000 give 29 days, while 1900 and 2023 give 28.
			days = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
		} else if (month == 4 || month == 6 || month == 9 || month == 11) {
			days = 30;
		} else {
			days = 31;
		}
		int current = wv_day.getCurrentItem();
		wv_day.setAdapter(new NumericWheelAdapter(1, days));
		// The current day survives the new adapter unless the new month is shorter. For example,
		// day 31 (item 30) moved to February 2023 is clamped to item 27, which is the 28th; this
		// change also fires the day wheel's listeners.
		if (current > days - 1) {
			wv_day.setCurrentItem(days - 1);
		}
	}

	/**
	 * @return "yyyy-MM-dd"，带时间时 "yyyy-MM-dd HH:mm"
	 */
	public String getTime() {
		StringBuilder sb = new StringBuilder();
		// The year is appended as a plain number and the other fields come from their adapters,
		// already padded, for example "2024-03-05 14:07".
		sb.append(wv_year.getCurrentItem() + START_YEAR).append("-")
				.append(wv_month.getAdapter().getItem(wv_month.getCurrentItem())).append("-")
				.append(wv_day.getAdapter().getItem(wv_day.getCurrentItem()));
		if (hasTime) {
			sb.append(" ").append(wv_hours.getAdapter().getItem(wv_hours.getCurrentItem())).append(":")
					.append(wv_mins.getAdapter().getItem(wv_mins.getCurrentItem()));
		}
		return sb.toString();
	}
}
