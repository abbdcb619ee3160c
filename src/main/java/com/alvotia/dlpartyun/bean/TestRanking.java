/*
 * Parses a test ranking response into a list of ranked users and, as a side effect, stores the
 * caller's own average score and rank on the instance that ran toParse. getMyAverageScore and
 * getMyRankNum return those stored values, so they must be called on that same instance after
 * toParse; before that they return null.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
* @className:TestRanking  
* @packageName:com.alvotia.dlpartyun.bean
* @description:测试排名实体类
 */
public class TestRanking {
	String userName;//用户名称
	String userPhoto;//用户头像
	String userRanking;//用户排名
	String myScore;//用户平均分
	String myRank;//用户我的排名
	public String getUserPhoto() {
		return userPhoto;
	}
	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserRanking() {
		return userRanking;
	}
	public void setUserRanking(String userRanking) {
		this.userRanking = userRanking;
	}

	public List<TestRanking> toParse(JSONObject jsonObject) {
		List<TestRanking> listTestRanking = new ArrayList<TestRanking>();
		try {
			JSONObject resultObject = jsonObject.optJSONObject("result");	
			// getString throws when the key is missing, so a response without averageScore or
			// myRanking makes the method return null; myScore may already be set when only
			// myRanking is missing.
			myScore = resultObject.getString("averageScore");
			myRank = resultObject.getString("myRanking");
			JSONArray rankingArray = resultObject.optJSONArray("rankingArray");
			if (rankingArray != null && !rankingArray.equals("") && !rankingArray.equals("null") && rankingArray.length() > 0) {
				listTestRanking = GsonUtil.parseJsonArrayWithGson(rankingArray.toString(), TestRanking.class);
			}
		} catch (Exception e) {
			listTestRanking = null;
		}
		return listTestRanking;
	}
	
	//用户个人平均分
	public String getMyAverageScore(){
		return myScore;		
	}
	
	//用户个人排名
	public String getMyRankNum(){
		return myRank;	
	}
	
}
