/*
 * Describes one test paper: id, name, question count, completion time, standard and qualifying
 * scores, a description and paperNum, all kept as strings. toParse reads result.paperArray from a
 * response and has GsonUtil build the list from its JSON text. No field is converted to a number
 * here, so callers must parse scores or counts themselves.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
* @className:TestPager  
* @packageName:com.alvotia.dlpartyun.bean
* @description:试卷实体类
 */
public class TestPager {
	String paperId;//试卷id
	String paperName;//试卷名称
	/**
	 * A count held as text, for example "20"; it is not compared with the length of any question
	 * list.
	 */
	String questionNumber;//试题总数
	String completeTime;//答完时间
	String standardScore;//标准分数
	String qualifiedScore;//合格分数
	String paperDescribe;//描述
	String paperNum;
	public String getPaperId() {
		return paperId;
	}
	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}
	public String getPaperName() {
		return paperName;
	}
	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}
	public String getQuestionNumber() {
		return questionNumber;
	}
	public void setQuestionNumber(String questionNumber) {
		this.questionNumber = questionNumber;
	}
	public String getCompleteTime() {
		return completeTime;
	}
	public void setCompleteTime(String completeTime) {
		this.completeTime = completeTime;
	}
	public String getStandardScore() {
		return standardScore;
	}
	public void setStandardScore(String standardScore) {
		this.standardScore = standardScore;
	}
	public String getQualifiedScore() {
		return qualifiedScore;
	}
	public void setQualifiedScore(String qualifiedScore) {
		this.qualifiedScore = qualifiedScore;
	}
	public String getPaperDescribe() {
		return paperDescribe;
	}
	public void setPaperDescribe(String paperDescribe) {
		this.paperDescribe = paperDescribe;
	}
	public String getPaperNum() {
		return paperNum;
	}
	public void setPaperNum(String paperNum) {
		this.paperNum = paperNum;
	}

	public List<TestPager> toParse(JSONObject jsonObject) {
		// An empty list is returned when paperArray is absent or has no elements; null is returned
		// when any step throws, such as a missing result object or a failure inside GsonUtil.
		List<TestPager> listTestPager = new ArrayList<TestPager>();
		try {
			JSONObject resultObject = jsonObject.optJSONObject("result");			
			JSONArray paperArray = resultObject.optJSONArray("paperArray");
			if (paperArray != null && !paperArray.equals("")
					&& !paperArray.equals("null") && paperArray.length() > 0) {
				listTestPager = GsonUtil.parseJsonArrayWithGson(
						paperArray.toString(), TestPager.class);
			}
		} catch (Exception e) {
			listTestPager = null;
		}
		return listTestPager;
	}
	
}
