/*
 * Holds one like entry with its id, the user's name and photo and the time, and parses
 * result.thumbupArray into a list of such entries with GsonUtil.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
* @className:Thumbup  
* @packageName:com.alvotia.dlpartyun.bean
* @description:点赞人的数据实体
 */
public class Thumbup {
    String thumbupId;
    String userName;
    String userPhoto;
    /**
     * Time kept as the string the server sent; no format is applied here.
     */
    String thumbupTime;
	public String getThumbupId() {
		return thumbupId;
	}
	public void setThumbupId(String thumbupId) {
		this.thumbupId = thumbupId;
	}
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPhoto() {
		return userPhoto;
	}
	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}
	public String getThumbupTime() {
		return thumbupTime;
	}
	public void setThumbupTime(String thumbupTime) {
		this.thumbupTime = thumbupTime;
	}


	/**
	 * 
	 * @param  jsonObject
	 * @return  List<Thumbup>  
	 * @description   解析：点赞人列表信息
	 */
	public List<Thumbup> toParse(JSONObject jsonObject) {
		// Empty when thumbupArray is absent or has no elements; null when the parse throws, for
		// example when the response has no result object and resultObject is therefore null.
		List<Thumbup> listThumbup = new ArrayList<Thumbup>();
		try {
			JSONObject resultObject = jsonObject.optJSONObject("result");			
			JSONArray thumbupArray = resultObject.optJSONArray("thumbupArray");
			if (thumbupArray != null && !thumbupArray.equals("")
					&& !thumbupArray.equals("null") && thumbupArray.length() > 0) {
				listThumbup = GsonUtil.parseJsonArrayWithGson(
						thumbupArray.toString(), Thumbup.class);
			}
		} catch (Exception e) {
			listThumbup = null;
		}
		return listThumbup;
	}

	
}
