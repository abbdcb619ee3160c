/*
 * Holds one plan record as seven strings. toParse parses a reply's "result.planArray" array into a
 * list of them through GsonUtil.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plan {
    String planId;
    String planName;
    /**
     * Like every other field, this is a string, so callers convert it before comparing or
     * computing with it.
     */
    String planDuetoTime;
    String planDescribe;
    String planTime;
    String planIsDueto;
    String planDegree;

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanDuetoTime() {
        return planDuetoTime;
    }

    public void setPlanDuetoTime(String planDuetoTime) {
        this.planDuetoTime = planDuetoTime;
    }

    public String getPlanDescribe() {
        return planDescribe;
    }

    public void setPlanDescribe(String planDescribe) {
        this.planDescribe = planDescribe;
    }

    public String getPlanTime() {
        return planTime;
    }

    public void setPlanTime(String planTime) {
        this.planTime = planTime;
    }

    public String getPlanDegree() {
        return planDegree;
    }

    public void setPlanDegree(String planDegree) {
        this.planDegree = planDegree;
    }

    public String getPlanIsDueto() {
        return planIsDueto;
    }

    public void setPlanIsDueto(String planIsDueto) {
        this.planIsDueto = planIsDueto;
    }
    /**
     * A non-empty array returns the parsed list, an absent or zero-length array returns an empty
     * ArrayList, and an exception, for example from a missing "result" object, returns null.
     */
    public List<Plan> toParse(JSONObject jsonObject){
        List<Plan> mParties;
        try {
            mParties = new ArrayList<>();
            JSONObject jsonobj = jsonObject.optJSONObject("result");
            JSONArray jsonArr = jsonobj.optJSONArray("planArray");
            // The length check means a reply with planArray set to [] never reaches GsonUtil and
            // keeps the empty list.
            if (jsonArr != null && !jsonArr.equals("") && !jsonArr.equals("null") && jsonArr.length() > 0) {
                mParties = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), Plan.class);
            }
        } catch (Exception e) {
            mParties = null;
        }
        return mParties;
    }
}
