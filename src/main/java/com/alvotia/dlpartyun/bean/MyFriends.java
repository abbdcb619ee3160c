/*
 * Holds one contact's profile, filled by Gson; it has only getters, so the field names must stay
 * equal to the JSON keys. toParse has three outcomes that callers must tell apart: null when
 * "result" is missing or parsing throws, an empty list when "friendArray" is missing or empty, and
 * the parsed entries otherwise.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A friend in the user's contacts, from "friendArray" of getFriendsInfoList.
 */
public class MyFriends {
    String friendId;
    String friendName;
    String friendPhoto;
    String friendPhone;
    String friendAddress;
    String friendBirthday;
    String friendSex;
    String partyName;
    String deptName;
    String townNames;

    public String getFriendId() {
        return friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getFriendPhoto() {
        return friendPhoto;
    }

    public String getFriendPhone() {
        return friendPhone;
    }

    public String getFriendAddress() {
        return friendAddress;
    }

    public String getFriendBirthday() {
        return friendBirthday;
    }

    public String getFriendSex() {
        return friendSex;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getTownNames() {
        return townNames;
    }

    public List<MyFriends> toParse(JSONObject jsonObject) {
        List<MyFriends> mDatas;
        try {
            mDatas = new ArrayList<MyFriends>();
            JSONObject jsonobj = jsonObject.optJSONObject("result");
            // jsonobj is null when "result" is absent. The resulting NullPointerException is
            // caught and the method returns null.
            JSONArray jsonArr = jsonobj.optJSONArray("friendArray");
            if (jsonArr != null && jsonArr.length() > 0) {
                mDatas = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), MyFriends.class);
            }
        } catch (Exception e) {
            mDatas = null;
        }
        return mDatas;
    }
}
