/*
 * Holds one activity entry as sent by the server and turns a response object into a list of them.
 * toParse reads the result object, takes its activityArray and hands that array's JSON text to
 * GsonUtil, which builds the PublicActivity list. All fields are kept as plain strings, so times,
 * types and status values are not checked or converted here.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
* @className:PublicActivity  
* @packageName:com.alvotia.dlpartyun.bean
* @description:活动实体类
 */
public class PublicActivity {
	String activityId; //活动id
	String activityTitle; //活动标题
	String activityContent; //活动内容
	String activityTime; //活动时间
	String activityPhoto; //活动图片
	String activityUrl; //活动地址
	String activityType; //活动类型
	String activtityStatus; //状态
	String activitySource; //活动来源
	String endTime; //终止时间
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public String getActivityTitle() {
		return activityTitle;
	}
	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}
	public String getActivityContent() {
		return activityContent;
	}
	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
	}
	public String getActivityTime() {
		return activityTime;
	}
	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
	}
	public String getActivityPhoto() {
		return activityPhoto;
	}
	public void setActivityPhoto(String activityPhoto) {
		this.activityPhoto = activityPhoto;
	}
	public String getActivityUrl() {
		return activityUrl;
	}
	public void setActivityUrl(String activityUrl) {
		this.activityUrl = activityUrl;
	}
	public String getActivityType() {
		return activityType;
	}
	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}
	public String getActivtityStatus() {
		return activtityStatus;
	}
	public void setActivtityStatus(String activtityStatus) {
		this.activtityStatus = activtityStatus;
	}
	public String getActivitySource() {
		return activitySource;
	}
	public void setActivitySource(String activitySource) {
		this.activitySource = activitySource;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * 
	 * @param  jsonObject
	 * @return  List<PublicActivity>  
	 * @description   解析：活动列表
	 */
	public List<PublicActivity> toParse(JSONObject jsonObject) {
		// Starts as an empty list, so a response whose activityArray is absent or has no elements
		// yields an empty list rather than null.
		List<PublicActivity> listActivity = new ArrayList<PublicActivity>();
		try {
			// optJSONObject gives null when result is absent; the next line then throws, and the
			// catch turns the whole result into null.
			JSONObject resultObject = jsonObject.optJSONObject("result");
			JSONArray activityArray = resultObject.optJSONArray("activityArray");
			if (activityArray != null && !activityArray.equals("")
					&& !activityArray.equals("null") && activityArray.length() > 0) {
				listActivity = GsonUtil.parseJsonArrayWithGson(
						activityArray.toString(), PublicActivity.class);
			}
		} catch (Exception e) {
			// Callers therefore see three outcomes: a filled list, an empty list, or null after
			// any exception during parsing, including one raised inside GsonUtil.
			listActivity = null;
		}
		return listActivity;
	}
	
}
