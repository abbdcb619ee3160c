package com.alvotia.dlpartyun.widget.time;

/**
 * 滚轮适配器
 */
public interface WheelAdapter {

	/**
	 * 获取项的数目
	 * @return 项目数量
	 */
	public int getItemsCount();

	/**
	 * 获取数据项的字符串值
	 * @param index 项的索引
	 * @return 项的字符串
	 */
	public String getItem(int index);

	/**
	 * 获取项的最大长度
	 * @return 最长项的长度
	 */
	public int getMaximumLength();
}
