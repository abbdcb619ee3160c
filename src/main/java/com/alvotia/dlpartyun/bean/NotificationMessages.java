/*
 * One model covers the notification, notice and activity fields, with msgType alongside them. A
 * given message can leave the groups it lacks null. Only getters exist, so values arrive solely
 * through Gson's reflective filling. Because Gson skips JSON keys that match no field, renaming a
 * field silently drops its value.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A message of the notification lists; a push's extras fill the same fields, so they carry
 * the JSON keys' names.
 */
public class NotificationMessages {

    private String msgType;
    private String notificationId;
    private String notificationTitle;
    private String notificationTime;
    private String notificationDec;
    private String notificationUrl;
    private String noticeId;
    private String noticeDec;
    private String activityId;
    private String activityTitle;
    private String activityContent;
    private String activityTime;
    private String activityType;
    /**
     * Gson matches this exact spelling, activtityStatus, so renaming it breaks the mapping.
     */
    private String activtityStatus;
    private String endTime;
    private String reviewType;

    public String getMsgType() {
        return msgType;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationTime() {
        return notificationTime;
    }

    public String getNotificationDec() {
        return notificationDec;
    }

    public String getNotificationUrl() {
        return notificationUrl;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getNoticeDec() {
        return noticeDec;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public String getActivityContent() {
        return activityContent;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getActivtityStatus() {
        return activtityStatus;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getReviewType() {
        return reviewType;
    }

    /**
     * Reads result.notificationArray in one Gson pass. Returns an empty list when the array is
     * absent or empty, and null on any exception, including a missing "result" object.
     */
    public List<NotificationMessages> toParse(JSONObject jsonObject) {
        // Starts as an empty list so that an absent or empty array returns empty rather than null.
        List<NotificationMessages> datalist = new ArrayList<NotificationMessages>();
        try {
            // An absent "result" makes optJSONObject return null, and the chained call throws into
            // the catch below.
            JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("notificationArray");
            if (jsonArray != null && jsonArray.length() > 0) {
                // The Gson result replaces the empty list outright rather than being added to it.
                datalist = GsonUtil.parseJsonArrayWithGson(jsonArray.toString(), NotificationMessages.class);
            }
        } catch (Exception e) {
            datalist = null;
        }
        return datalist;
    }
}
