/*
 * Parses a question's answer details from a server response into a description plus a list of
 * QuestionAnswer entries. toParseAnswer has GsonUtil build the object from result. If result has
 * an answerArray, that array is then parsed on its own and set on the object, replacing whatever
 * GsonUtil put there.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
* @className:QuestionDetailAnswer  
* @packageName:com.alvotia.dlpartyun.bean
* @description:问题列表答案
 */
public class QuestionDetailAnswer {
	String answerDec;
	/**
	 * Starts empty, so an instance made with new reports an empty list until one is set.
	 */
	List<QuestionAnswer> answerArray = new ArrayList<QuestionAnswer>();
	
	public String getAnswerDec() {
		return answerDec;
	}
	public void setAnswerDec(String answerDec) {
		this.answerDec = answerDec;
	}
	public List<QuestionAnswer> getAnswerArray() {
		return answerArray;
	}
	public void setAnswerArray(List<QuestionAnswer> answerArray) {
		this.answerArray = answerArray;
	}
	public QuestionDetailAnswer toParseAnswer(JSONObject jsonObject){
		// Returned unchanged, with a null answerDec and an empty list, when result is missing; any
		// exception while parsing makes the method return null instead.
		QuestionDetailAnswer listQuestionAnswerDec = new QuestionDetailAnswer();
		try{
			JSONObject orderObject = jsonObject.optJSONObject("result");
			if (orderObject != null && !orderObject.equals("") && !orderObject.equals("null")) {
				listQuestionAnswerDec = GsonUtil.parseJsonWithGson(orderObject.toString(), QuestionDetailAnswer.class);
				if (orderObject.has("answerArray")){
					// 答案列表
					JSONArray praiseJsonArray = orderObject.optJSONArray("answerArray");
					List<QuestionAnswer> answerArray  = GsonUtil.parseJsonArrayWithGson(praiseJsonArray.toString(), QuestionAnswer.class);
					listQuestionAnswerDec.setAnswerArray(answerArray);	
				}				
			}
		}catch(Exception e) {
			listQuestionAnswerDec = null;
		}
		return listQuestionAnswerDec;
	}
}
