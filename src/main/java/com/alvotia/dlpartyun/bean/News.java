/*
 * Holds one information item and parses a reply's "result.informationArray" array into a list of
 * News through GsonUtil. PartyNews reads the same key and declares fields with the same names.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class News {
    private String informationId;
    private String informationTitle;
    private String informationContent;
    private String informationTime;
    private String informationPhoto;
    private String infoIcon;
    /**
     * Unlike the other fields, customUrl is package-private rather than private.
     */
    String customUrl;

    public String getInformationId() {
        return informationId;
    }

    public void setInformationId(String informationId) {
        this.informationId = informationId;
    }

    public String getInformationTitle() {
        return informationTitle;
    }

    public void setInformationTitle(String informationTitle) {
        this.informationTitle = informationTitle;
    }

    public String getInformationContent() {
        return informationContent;
    }

    public void setInformationContent(String informationContent) {
        this.informationContent = informationContent;
    }

    public String getInformationTime() {
        return informationTime;
    }

    public void setInformationTime(String informationTime) {
        this.informationTime = informationTime;
    }

    public String getInformationPhoto() {
        return informationPhoto;
    }

    public void setInformationPhoto(String informationPhoto) {
        this.informationPhoto = informationPhoto;
    }

    public String getInfoIcon() {
        return infoIcon;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    public void setInfoIcon(String infoIcon) {
        this.infoIcon = infoIcon;
    }

    /**
     * Does not touch the receiver's fields. A non-empty array yields the parsed list, an absent or
     * zero-length array yields the empty ArrayList created below, and any exception yields null.
     */
    public List<News> toParse(JSONObject jsonObject){
        List<News> mComDatas;
        try {
            mComDatas = new ArrayList<News>();
            JSONObject jsonobj = jsonObject.optJSONObject("result");
            // When "result" is missing, jsonobj is null and this line throws, so the caller gets
            // null instead of an empty list.
            JSONArray jsonArr = jsonobj.optJSONArray("informationArray");
            if (jsonArr != null && !jsonArr.equals("") && !jsonArr.equals("null") && jsonArr.length() > 0) {
                mComDatas = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), News.class);
            }
        } catch (Exception e) {
            mComDatas = null;
        }
        return mComDatas;
    }
}
