/*
 * Holds the signed-in user's profile, party, town and department values, all as strings, filled
 * from the "result" object of a response. toParse is called on an instance and returns either a
 * newly parsed instance or, when there is no "result", the instance it was called on, so callers
 * must keep the returned object rather than the receiver. Being Serializable, an instance can be
 * put in an Intent or Bundle.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The user that userSpecificLogin answers, under "result".
 */
public class UserLoginInfo implements Serializable {

    private String userId;
    private String userName;
    private String passWord;
    private String userPhoto;
    private String userPhone;
    private String sex;
    private String birthDate;
    private String circleStatus;
    private String areaName;
    private String partyId;
    private String partyName;
    private String hasTowns;
    private String townName;
    private String townId;
    private String townNames;
    private String townIds;
    private String villageName;
    private String stuNo;
    private String groupValue;
    private String isAdmin;
    private String departmentID;
    private String departmentLevel;
    private String departmentName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getCircleStatus() {
        return circleStatus;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getPartyId() {
        return partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getHasTowns() {
        return hasTowns;
    }

    public String getTownName() {
        return townName;
    }

    public String getTownId() {
        return townId;
    }

    public String getTownNames() {
        return townNames;
    }

    public String getTownIds() {
        return townIds;
    }

    public String getVillageName() {
        return villageName;
    }

    public String getStuNo() {
        return stuNo;
    }

    public String getGroupValue() {
        return groupValue;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public String getDepartmentID() {
        return departmentID;
    }

    public String getDepartmentLevel() {
        return departmentLevel;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    /**
     * Reads result in one Gson pass; returns this object unchanged when there is none.
     */
    public UserLoginInfo toParse(JSONObject jsonObject) {
        // optJSONObject gives null both when "result" is missing and when it is not a JSON object,
        // so both cases take the early return.
        JSONObject result = jsonObject.optJSONObject("result");
        if (result == null) {
            // The receiver comes back as it is, so on a fresh instance every getter then answers
            // null.
            return this;
        }
        // The whole "result" object is turned back into text and parsed into a new UserLoginInfo,
        // so the receiver's own fields are never written.
        return GsonUtil.parseJsonWithGson(result.toString(), UserLoginInfo.class);
    }
}
