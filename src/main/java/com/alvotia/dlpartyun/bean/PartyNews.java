/*
 * Holds one information item with the same field names as News. toParse parses a reply's
 * "result.informationArray" array into a list of PartyNews through GsonUtil. All fields are
 * package-private strings with plain accessors.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartyNews {
    String informationId;
    String informationTitle;
    String informationContent;
    String informationTime;
    String informationPhoto;
    String infoIcon;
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

    public void setInfoIcon(String infoIcon) {
        this.infoIcon = infoIcon;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    /**
     * Ignores the receiver's state. It starts from an empty ArrayList and replaces it only when
     * the array has at least one element, so an empty array returns an empty list, not null.
     */
    public List<PartyNews> toParse(JSONObject jsonObject){
        List<PartyNews> mNewsDatas;
        try {
            mNewsDatas = new ArrayList<PartyNews>();
            // A missing "result" makes jsonobj null and the next line throw; the catch below then
            // returns null.
            JSONObject jsonobj = jsonObject.optJSONObject("result");
            JSONArray jsonArr = jsonobj.optJSONArray("informationArray");
            if (jsonArr != null && !jsonArr.equals("") && !jsonArr.equals("null") && jsonArr.length() > 0) {
                mNewsDatas = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), PartyNews.class);
            }
        } catch (Exception e) {
            // Null here means an exception was thrown, which callers must tell apart from the
            // empty list returned for an empty array.
            mNewsDatas = null;
        }
        return mNewsDatas;
    }
}
