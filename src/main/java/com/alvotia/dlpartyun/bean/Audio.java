/*
 * Mutable holder of one media entry's name, URI, time and size text plus a removal flag. All its
 * fields are Strings or a boolean, so default serialization covers it.
 */
package com.alvotia.dlpartyun.bean;

import java.io.Serializable;

/**
 * 
* @className:Audio  
* @packageName:com.alvotia.dlpartyun.bean
* @description:音频（及离线视频）条目，放入Bundle传递
 */
public class Audio implements Serializable {
	String itemName;
	String itemUri;
	String itemTime;
	String itemSize;
	/**
	 * Whether the entry may be removed; false until set.
	 */
	boolean canRemove;
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getItemUri() {
		return itemUri;
	}
	public void setItemUri(String itemUri) {
		this.itemUri = itemUri;
	}
	public String getItemTime() {
		return itemTime;
	}
	public void setItemTime(String itemTime) {
		this.itemTime = itemTime;
	}
	public String getItemSize() {
		return itemSize;
	}
	public void setItemSize(String itemSize) {
		this.itemSize = itemSize;
	}
	public boolean isCanRemove() {
		return canRemove;
	}
	public void setCanRemove(boolean canRemove) {
		this.canRemove = canRemove;
	}
}
