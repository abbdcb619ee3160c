/*
 * Holds one integral record with an id, content and time, all strings. toParse turns the
 * "integralArray" array under a reply's "result" object into a list of them through GsonUtil.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegralHistory {
    private String integralId;
    private String integralContent;
    private String integralTime;

    public String getIntegralId() {
        return integralId;
    }

    public void setIntegralId(String integralId) {
        this.integralId = integralId;
    }

    public String getIntegralContent() {
        return integralContent;
    }

    public void setIntegralContent(String integralContent) {
        this.integralContent = integralContent;
    }

    public String getIntegralTime() {
        return integralTime;
    }

    public void setIntegralTime(String integralTime) {
        this.integralTime = integralTime;
    }
    /**
     * Returns the parsed list for a non-empty array, an empty ArrayList when the array is absent
     * or has no elements, and null when an exception is thrown, including when "result" is missing
     * or jsonObject is null.
     */
    public List<IntegralHistory> toParse(JSONObject jsonObject){
        List<IntegralHistory> mAcDatas;
        try {
            mAcDatas = new ArrayList<IntegralHistory>();
            JSONObject jsonobj = jsonObject.optJSONObject("result");
            JSONArray jsonArr = jsonobj.optJSONArray("integralArray");

            if (jsonArr != null && !jsonArr.equals("") && !jsonArr.equals("null") && jsonArr.length() > 0) {
                mAcDatas = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), IntegralHistory.class);
            }
        } catch (Exception e) {
            mAcDatas = null;
        }
        return mAcDatas;
    }
}
