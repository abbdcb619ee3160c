package com.alvotia.dlpartyun.widget.time;

/**
 * 当滚轮值改变
 * 
 */
public interface OnWheelChangedListener {
	/**
	 * 当滚轮值变化时调用
	 * 
	 * @param wheel	滚轮视图
	 * @param oldValue	滚轮的旧值
	 * @param newValue	滚轮的新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
