/*
 * Represents one exam question, with its type, id, name, score, options and answers, and parses
 * result.questionArray into a list of such questions. Unlike the flat list parsers beside it,
 * toParse walks the array itself. GsonUtil first builds each element, then its optionsArray and
 * answerArray, when present, are parsed separately and set on that question. Scores and types stay
 * strings, as sent.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestQuestion implements Serializable{
	String questionType;//题目类型
	String questionId;
	String questionName;
	String questionScore;
	/**
	 * Both lists start empty, so a question made with new and never given options or answers
	 * reports empty lists, not null.
	 */
	List<QuestionOption> optionsArray = new ArrayList<QuestionOption>();
	List<QuestionAnswer> answerArray = new ArrayList<QuestionAnswer>();
	public String getQuestionType() {
		return questionType;
	}
	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}
	public String getQuestionId() {
		return questionId;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	public String getQuestionName() {
		return questionName;
	}
	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}
	public String getQuestionScore() {
		return questionScore;
	}
	public void setQuestionScore(String questionScore) {
		this.questionScore = questionScore;
	}
	public List<QuestionOption> getOptionsArray() {
		return optionsArray;
	}
	public void setOptionsArray(List<QuestionOption> optionsArray) {
		this.optionsArray = optionsArray;
	}
	public List<QuestionAnswer> getAnswerArray() {
		return answerArray;
	}
	public void setAnswerArray(List<QuestionAnswer> answerArray) {
		this.answerArray = answerArray;
	}
	public List<TestQuestion> toParse(JSONObject jsonObject) {
		List<TestQuestion> listTestQuestion = new ArrayList<TestQuestion>();
		try {
			JSONObject resultObject = jsonObject.optJSONObject("result");			
			JSONArray questionArray = resultObject.optJSONArray("questionArray");
			if (questionArray != null && !questionArray.equals("")
					&& !questionArray.equals("null") && questionArray.length() > 0) {
				for (int i = 0; i < questionArray.length(); i++) {
					JSONObject orderObject = questionArray.optJSONObject(i);
					// Each element is parsed on its own. If one element is not an object,
					// optJSONObject gives null, the toString call throws, and the whole method
					// returns null, dropping the questions already parsed.
					TestQuestion question = GsonUtil.parseJsonWithGson(orderObject.toString(), TestQuestion.class);
					// Options are set only when the key is present; otherwise whatever GsonUtil
					// produced for that field stays.
					if (orderObject.has("optionsArray")){
						// 选项列表
						JSONArray imageJsonArray = orderObject.optJSONArray("optionsArray");
						List<QuestionOption> optionsArray  = GsonUtil.parseJsonArrayWithGson(imageJsonArray.toString(), QuestionOption.class);
						question.setOptionsArray(optionsArray);	
					}
					//问题答案
					if (orderObject.has("answerArray")){
						JSONArray praiseJsonArray = orderObject.optJSONArray("answerArray");
						List<QuestionAnswer> answerArray  = GsonUtil.parseJsonArrayWithGson(praiseJsonArray.toString(), QuestionAnswer.class);
						question.setAnswerArray(answerArray);	
					}
					listTestQuestion.add(question);
				}
			}
		} catch (Exception e) {
			listTestQuestion = null;
		}
		return listTestQuestion;
	}
}
