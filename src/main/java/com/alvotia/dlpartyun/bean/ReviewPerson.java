/*
 * Holds one commenter's id, name and photo, and parses a response's result.personArray into a list
 * of such entries through GsonUtil.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * @className:ReviewPerson
 * @packageName:com.alvotia.dlpartyun.bean
 * @description:评论人实体类
 */
public class ReviewPerson {
	String personId; //评论人id
	String personName; //评论人名称
	String joinPhoto; //评论人头像
	public String getPersonId() {
		return personId;
	}
	public void setPersonId(String personId) {
		this.personId = personId;
	}
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	public String getJoinPhoto() {
		return joinPhoto;
	}
	public void setJoinPhoto(String joinPhoto) {
		this.joinPhoto = joinPhoto;
	}

	
	/**
	 * 
	 * @param  jsonObject
	 * @return  List<ReviewPerson>
	 * @description   解析：评论人列表
	 */
	public List<ReviewPerson> toParse(JSONObject jsonObject) {
		// The list is empty when personArray is missing or has no elements. It is null when any
		// step throws, for example when result itself is absent and resultObject is therefore
		// null.
		List<ReviewPerson> listReviewPerson = new ArrayList<ReviewPerson>();
		try {
			JSONObject resultObject = jsonObject.optJSONObject("result");			
			JSONArray personArray = resultObject.optJSONArray("personArray");
			if (personArray != null && !personArray.equals("")
					&& !personArray.equals("null") && personArray.length() > 0) {
				listReviewPerson = GsonUtil.parseJsonArrayWithGson(
						personArray.toString(), ReviewPerson.class);
			}
		} catch (Exception e) {
			listReviewPerson = null;
		}
		return listReviewPerson;
	}
	
}
