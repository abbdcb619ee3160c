/*
 * Holds one notice as five strings (noticeId, noticeTitle, noticeDec, noticeUrl, noticeTime).
 * toParse turns a reply's "result.noticeArray" array into a list of Notice through GsonUtil.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notice {
    String noticeId;
    String noticeTitle;
    String noticeDec;
    String noticeUrl;
    String noticeTime;

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeDec() {
        return noticeDec;
    }

    public void setNoticeDec(String noticeDec) {
        this.noticeDec = noticeDec;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    /**
     * Gives the parsed list for a non-empty array, the empty ArrayList when the array is absent or
     * has no elements, and null when an exception is thrown, for instance when jsonObject or its
     * "result" object is null.
     */
    public List<Notice> toParse(JSONObject jsonObject){
        List<Notice> mDatas;
        try {
            mDatas = new ArrayList<Notice>();
            JSONObject jsonobj = jsonObject.optJSONObject("result");
            JSONArray jsonArr = jsonobj.optJSONArray("noticeArray");
            if (jsonArr != null && !jsonArr.equals("") && !jsonArr.equals("null") && jsonArr.length() > 0) {
                mDatas = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), Notice.class);
            }
        } catch (Exception e) {
            mDatas = null;
        }
        return mDatas;
    }

}
