/*
 * Holds the detail of one information item and parses it from the "result" object of a reply.
 * Unlike the list parsers in this package, toParse maps that object itself through
 * GsonUtil.parseJsonWithGson rather than an array inside it.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import org.json.JSONObject;

public class NewsDetail {
    String informationTitle;
    String informationFrom;
    String informationTime;
    /**
     * Stored as a String, so callers convert it before using it as a number.
     */
    String commentNum;
    String informationUrl;
    String readStatus;

    public String getInformationTitle() {
        return informationTitle;
    }

    public void setInformationTitle(String informationTitle) {
        this.informationTitle = informationTitle;
    }

    public String getInformationFrom() {
        return informationFrom;
    }

    public void setInformationFrom(String informationFrom) {
        this.informationFrom = informationFrom;
    }

    public String getInformationTime() {
        return informationTime;
    }

    public void setInformationTime(String informationTime) {
        this.informationTime = informationTime;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getInformationUrl() {
        return informationUrl;
    }

    public void setInformationUrl(String informationUrl) {
        this.informationUrl = informationUrl;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    /**
     * Returns the parsed object when "result" is present. When "result" is missing, optJSONObject
     * gives null, the check fails, and the method returns a new NewsDetail with every field null
     * rather than null itself. Only an exception, such as one caused by a null jsonObject, yields
     * null.
     */
    public NewsDetail toParse(JSONObject jsonObject){
        NewsDetail mData;
        try {
            mData = new NewsDetail();
            JSONObject jsonobj = jsonObject.optJSONObject("result");

            if (jsonobj != null&& !jsonobj.equals("")&& !jsonobj.equals("null")) {
                mData = GsonUtil.parseJsonWithGson(jsonobj.toString(),NewsDetail.class);
            }
        } catch (Exception e) {
            mData = null;
        }
        return mData;
    }
}
