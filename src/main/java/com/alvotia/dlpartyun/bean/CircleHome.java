/*
 * Bean for one circle post, holding its send type, text, link and release time, plus the post's
 * pictures as CirclePic objects. toParse walks result.circleInfoArray and parses each element with
 * GsonUtil. It then separately parses the element's pictureArray and stores it with setCirclePics.
 * It returns an empty list when the array is absent or empty and null after any exception.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleHome {
    private String circleInfoId;
    private String sendType;
    private String releaseContent;
    private String releaseUrl;
    private String linkTitle;
    private String linkPhoto;
    private String releaseTime;
    /**
     * Stays the initial empty list for objects made with new; toParse overwrites it only for
     * elements that have pictureArray.
     */
    private List<CirclePic> circlePics = new ArrayList<>();

    public String getCircleInfoId() {
        return circleInfoId;
    }

    public void setCircleInfoId(String circleInfoId) {
        this.circleInfoId = circleInfoId;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getReleaseContent() {
        return releaseContent;
    }

    public void setReleaseContent(String releaseContent) {
        this.releaseContent = releaseContent;
    }

    public String getReleaseUrl() {
        return releaseUrl;
    }

    public void setReleaseUrl(String releaseUrl) {
        this.releaseUrl = releaseUrl;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getLinkPhoto() {
        return linkPhoto;
    }

    public void setLinkPhoto(String linkPhoto) {
        this.linkPhoto = linkPhoto;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public List<CirclePic> getCirclePics() {
        return circlePics;
    }

    public void setCirclePics(List<CirclePic> circlePics) {
        this.circlePics = circlePics;
    }

    public List<CircleHome> toParse(JSONObject object) {
        List<CircleHome> list = new ArrayList<>();
        try {
            JSONArray jsonArray = object.optJSONObject("result").optJSONArray("circleInfoArray");
            if (jsonArray != null && !jsonArray.equals("") && !jsonArray.equals("null") && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject returns null for an element that is not an object, and the
                    // toString call then throws, so one such element turns the whole result into
                    // null.
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    CircleHome circles = GsonUtil.parseJsonWithGson(jsonObject.toString(), CircleHome.class);
                    if (jsonObject.has("pictureArray")) {
                        JSONArray imageJsonArray = jsonObject.optJSONArray("pictureArray");
                        // Parsed from the element's own pictureArray text, separately from the
                        // post fields parsed just above.
                        List<CirclePic> imageList = GsonUtil.parseJsonArrayWithGson(imageJsonArray.toString(), CirclePic.class);
                        circles.setCirclePics(imageList);
                    }
                    list.add(circles);
                }
            }

        } catch (Exception e) {
            list = null;
        }
        return list;
    }

}
