/*
 * Bean for one activity record, plus a parser that turns the activityArray inside a response's
 * result object into a list of these beans. toParse reads no instance state, so any instance, even
 * a fresh one, can do the parsing. Every field is a plain string that the setters store unchanged.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranchActivity {
    String activityId;
    String activityTitle;
    String activityContent;
    String activityTime;
    String activityPhoto;
    String activityUrl;
    String activityType;
    String activtityStatus;
    String endTime;
    String activitySource;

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
     * Returns an empty list when activityArray is absent or has no elements. It returns null when
     * any exception is thrown, for example when result is missing, since optJSONObject then yields
     * null and the next call throws inside the try.
     */
    public List<BranchActivity> toParse(JSONObject object) {
        List<BranchActivity> list = new ArrayList<>();
        try {
            JSONArray jsonArray = object.optJSONObject("result").optJSONArray("activityArray");
            // Only a non-empty array is converted; otherwise the empty list made above is returned
            // as is.
            if (jsonArray != null && !jsonArray.equals("") && !jsonArray.equals("null") && jsonArray.length() > 0) {
                list = GsonUtil.parseJsonArrayWithGson(jsonArray.toString(), BranchActivity.class);
            }
            return list;
        } catch (Exception e){
            // Callers have to tell this null apart from an empty list, which means the response
            // had no activities.
            return null;
        }
    }
}
