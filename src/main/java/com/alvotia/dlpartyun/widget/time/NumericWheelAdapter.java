/*
 * Serves the whole numbers from minValue to maxValue, both included, as wheel items padded to two
 * digits.
 */
package com.alvotia.dlpartyun.widget.time;

/**
 * 数字滚轮适配器：从最小值到最大值
 */
public class NumericWheelAdapter implements WheelAdapter {
	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: 1..12 gives 12 items and 0..59 gives 60.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// "%02d" pads single digits, so 5 becomes "05", while 2024 stays "2024". Indexes
			// outside the range give null.
			return String.format("%02d", minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// The length of the longer bound as plain digits, used by WheelView to size its width:
		// 1900..2100 gives 4 and 1..12 gives 2.
		return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
	}
}
