package com.alvotia.dlpartyun.bean;

/**
 * One option of an exam question (an item of optionsArray).
 */
public class QuestionOption {

    private String optionId;
    private String optionInfo;

    public String getOptionId() {
        return optionId;
    }

    public String getOptionInfo() {
        return optionInfo;
    }
}
