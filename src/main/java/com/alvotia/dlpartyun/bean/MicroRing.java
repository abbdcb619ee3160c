/*
 * Holds one record with an id, name, attribution and member number. toParse parses a reply's
 * "result.microArray" array into a list of these records through GsonUtil.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicroRing {
    String microId;
    String microName;
    String microAttribution;
    /**
     * Stored as a String, so a count such as 12 is held as text and must be parsed by the caller
     * before any arithmetic.
     */
    String memberNumber;

    public String getMicroId() {
        return microId;
    }

    public void setMicroId(String microId) {
        this.microId = microId;
    }

    public String getMicroName() {
        return microName;
    }

    public void setMicroName(String microName) {
        this.microName = microName;
    }

    public String getMicroAttribution() {
        return microAttribution;
    }

    public void setMicroAttribution(String microAttribution) {
        this.microAttribution = microAttribution;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }
    /**
     * Same contract as the other toParse methods here: the parsed list for a non-empty array, an
     * empty list for an absent or empty one, and null if anything throws, such as when the
     * "result" object is missing.
     */
    public List<MicroRing> toParse(JSONObject jsonObject){
        List<MicroRing> mParties;
        try {
            mParties = new ArrayList<>();
            JSONObject jsonobj = jsonObject.optJSONObject("result");
            JSONArray jsonArr = jsonobj.optJSONArray("microArray");
            if (jsonArr != null && !jsonArr.equals("") && !jsonArr.equals("null") && jsonArr.length() > 0) {
                mParties = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), MicroRing.class);
            }
        } catch (Exception e) {
            mParties = null;
        }
        return mParties;
    }
}
