/*
 * Bean for one party member, with the member's branch, department and township, plus a parser that
 * reads result.partyMemberArray from a response into a list. Implementing Serializable lets a
 * member be put into an Intent or Bundle as a single extra. toParse uses no instance state; it
 * returns an empty list for a missing or empty array and null on any exception.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranchMembers implements Serializable {

    String partyName; //所在支部
    String deptName; //所属部门
    String townNames; //所属乡镇
    /**
     * All member fields are plain strings; no setter checks or converts its value.
     */
    String partymemberId;
    String partymemberName;
    String partymemberPhoto;
    String partymemberChatId;
    String partymemberAddress;
    String partymemberPhone;
    String partymemberSex;
    String partymemberBirthday;
    String partymemberRelation;

    public String getPartymemberId() {
        return partymemberId;
    }

    public void setPartymemberId(String partymemberId) {
        this.partymemberId = partymemberId;
    }

    public String getPartymemberName() {
        return partymemberName;
    }

    public void setPartymemberName(String partymemberName) {
        this.partymemberName = partymemberName;
    }

    public String getPartymemberPhoto() {
        return partymemberPhoto;
    }

    public void setPartymemberPhoto(String partymemberPhoto) {
        this.partymemberPhoto = partymemberPhoto;
    }

    public String getPartymemberChatId() {
        return partymemberChatId;
    }

    public void setPartymemberChatId(String partymemberChatId) {
        this.partymemberChatId = partymemberChatId;
    }

    public String getPartymemberAddress() {
        return partymemberAddress;
    }

    public void setPartymemberAddress(String partymemberAddress) {
        this.partymemberAddress = partymemberAddress;
    }

    public String getPartymemberPhone() {
        return partymemberPhone;
    }

    public void setPartymemberPhone(String partymemberPhone) {
        this.partymemberPhone = partymemberPhone;
    }

    public String getPartymemberSex() {
        return partymemberSex;
    }

    public void setPartymemberSex(String partymemberSex) {
        this.partymemberSex = partymemberSex;
    }

    public String getPartymemberBirthday() {
        return partymemberBirthday;
    }

    public void setPartymemberBirthday(String partymemberBirthday) {
        this.partymemberBirthday = partymemberBirthday;
    }

    public String getPartymemberRelation() {
        return partymemberRelation;
    }

    public void setPartymemberRelation(String partymemberRelation) {
        this.partymemberRelation = partymemberRelation;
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
     * Same flow as the other bean parsers: a missing result object throws inside the try and
     * yields null, while a result without partyMemberArray yields the empty list.
     */
    public List<BranchMembers> toParse(JSONObject object) {
        List<BranchMembers> list = new ArrayList<>();
        try {
            JSONArray jsonArray = object.optJSONObject("result").optJSONArray("partyMemberArray");
            // The array's whole JSON text is handed to GsonUtil with BranchMembers.class in one
            // call, so a failure for any element discards the whole list and returns null.
            if (jsonArray != null && !jsonArray.equals("") && !jsonArray.equals("null") && jsonArray.length() > 0) {
                list = GsonUtil.parseJsonArrayWithGson(jsonArray.toString(), BranchMembers.class);
            }
            return list;
        } catch (Exception e){
            return null;
        }
    }

}
