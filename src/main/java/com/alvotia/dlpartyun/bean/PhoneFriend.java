/*
 * Holds one contact record, with contact fields plus partyName, deptName and townNames, all as
 * strings. toParse parses a reply's "result.contactArray" array into a list of them through
 * GsonUtil. The class implements Serializable, and every field is a String, so an instance can be
 * written with Java serialization as it stands.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * With no serialVersionUID declared, Java derives one from the class structure. Adding, removing
 * or renaming fields therefore changes it, and data serialized before the change no longer reads
 * back.
 */
public class PhoneFriend implements Serializable {
    String contactId;
    String contactNickname;
    String contactAddress;
    String contactPhoto;
    String contactPhone;
    String contactSex;
    String contactBirthday;
    String friendRelation;
    String partyName;
    String deptName;
    /**
     * Held as one String; the class does not split it into parts.
     */
    String townNames;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactNickname() {
        return contactNickname;
    }

    public void setContactNickname(String contactNickname) {
        this.contactNickname = contactNickname;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public String getContactPhoto() {
        return contactPhoto;
    }

    public void setContactPhoto(String contactPhoto) {
        this.contactPhoto = contactPhoto;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactSex() {
        return contactSex;
    }

    public void setContactSex(String contactSex) {
        this.contactSex = contactSex;
    }

    public String getContactBirthday() {
        return contactBirthday;
    }

    public void setContactBirthday(String contactBirthday) {
        this.contactBirthday = contactBirthday;
    }

    public String getFriendRelation() {
        return friendRelation;
    }

    public void setFriendRelation(String friendRelation) {
        this.friendRelation = friendRelation;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getTownNames() {
        return townNames;
    }

    public void setTownNames(String townNames) {
        this.townNames = townNames;
    }

    /**
     * The receiver's fields are not read. A non-empty array yields the parsed list, an absent or
     * empty one yields an empty ArrayList, and any exception, such as one caused by a null
     * "result" object, yields null.
     */
    public List<PhoneFriend> toParse(JSONObject jsonObject){
        List<PhoneFriend> mDatas;
        try {
            mDatas = new ArrayList<PhoneFriend>();
            JSONObject jsonobj = jsonObject.optJSONObject("result");
            JSONArray jsonArr = jsonobj.optJSONArray("contactArray");
            if (jsonArr != null && !jsonArr.equals("") && !jsonArr.equals("null") && jsonArr.length() > 0) {
                mDatas = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), PhoneFriend.class);
            }
        } catch (Exception e) {
            mDatas = null;
        }
        return mDatas;
    }
}
