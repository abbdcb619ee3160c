package com.alvotia.dlpartyun.widget.time;

/**
 * 滚轮滚动
 * 
 */
public interface OnWheelScrollListener {
	/**
	 * 在滚动开始时调用
	 * 
	 * @param wheel 滚轮视图
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚动完成时调用
	 * 
	 * @param wheel 滚轮视图
	 */
	void onScrollingFinished(WheelView wheel);
}
