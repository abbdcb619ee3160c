/*
 * Serializable holder for one answer's text, filled from answerArray by TestQuestion and
 * QuestionDetailAnswer.
 */
package com.alvotia.dlpartyun.bean;

import java.io.Serializable;

/**
 * 
* @className:QuestionAnswer  
* @packageName:com.alvotia.dlpartyun.bean
* @description:问题答案实体类
 */
public class QuestionAnswer implements Serializable {
	String answerInfo; //答案

	public String getAnswerInfo() {
		return answerInfo;
	}

	public void setAnswerInfo(String answerInfo) {
		this.answerInfo = answerInfo;
	}
		
	
}
