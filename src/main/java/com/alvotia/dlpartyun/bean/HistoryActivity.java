/*
 * Holds one activity record as strings and turns a server reply into a list of them. toParse reads
 * the "activityArray" array under the reply's "result" object. It hands the array's text to
 * GsonUtil with this class as the target, so each array element becomes one HistoryActivity. The
 * accessors only read and write the fields; none of them checks or converts a value.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryActivity {
    /**
     * All eleven fields are package-private strings with no defaults, so any field that is never
     * set stays null.
     */
    String activityId;
    String activityTitle;
    String activityContent;
    String activityTime;
    String activityPhoto;
    String activityHistoryTime;
    String activityUrl;
    String activityType;
    String activtityStatus;
    String activitySource;
    String endTime;

    public String getActivityHistoryTime() {
        return activityHistoryTime;
    }

    public void setActivityHistoryTime(String activityHistoryTime) {
        this.activityHistoryTime = activityHistoryTime;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getActivityContent() {
        return activityContent;
    }

    public void setActivityContent(String activityContent) {
        this.activityContent = activityContent;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    public String getActivityPhoto() {
        return activityPhoto;
    }

    public void setActivityPhoto(String activityPhoto) {
        this.activityPhoto = activityPhoto;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getActivtityStatus() {
        return activtityStatus;
    }

    public void setActivtityStatus(String activtityStatus) {
        this.activtityStatus = activtityStatus;
    }

    public String getActivitySource() {
        return activitySource;
    }

    public void setActivitySource(String activitySource) {
        this.activitySource = activitySource;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Uses none of the receiver's fields, so it can be called on a throwaway instance. It returns
     * the parsed list when the array has elements, an empty ArrayList when the array is absent or
     * has length 0, and null when anything throws.
     */
    public List<HistoryActivity> toParse(JSONObject jsonObject){
        List<HistoryActivity> mAcDatas;
        try {
            mAcDatas = new ArrayList<HistoryActivity>();
            // optJSONObject returns null when "result" is missing or is not an object; the next
            // line then throws NullPointerException, and the catch turns that into a null result.
            JSONObject jsonobj = jsonObject.optJSONObject("result");
            JSONArray jsonArr = jsonobj.optJSONArray("activityArray");

            // Only a non-empty array reaches GsonUtil; for example, a reply whose activityArray is
            // [] leaves the empty list created above as the result.
            if (jsonArr != null && !jsonArr.equals("") && !jsonArr.equals("null") && jsonArr.length() > 0) {
                mAcDatas = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), HistoryActivity.class);
            }
        } catch (Exception e) {
            // Callers must handle null apart from an empty list: null means an exception was
            // thrown while reading the reply, while empty means the array held no elements.
            mAcDatas = null;
        }
        return mAcDatas;
    }
}
