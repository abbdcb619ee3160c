/*
 * Holds one folder entry (id, name, creation time as Strings) and turns result.forderArray of a
 * server JSON reply into a list through GsonUtil.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Forder {
    String forderId, forderName, createTime;

    public String getForderId() {
        return forderId;
    }

    public void setForderId(String forderId) {
        this.forderId = forderId;
    }

    public String getForderName() {
        return forderName;
    }

    public void setForderName(String forderName) {
        this.forderName = forderName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public List<Forder> toParse(JSONObject jsonObject) {
        List<Forder> datalist = new ArrayList<Forder>();
        try {
            // If result is absent, optJSONObject returns null and the chained call throws, so the
            // method returns null. A missing or empty forderArray instead leaves the empty list to
            // be returned.
            JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("forderArray");
            if (jsonArray != null && !jsonArray.equals("") && !jsonArray.equals("null") && jsonArray.length() > 0) {
                datalist = GsonUtil.parseJsonArrayWithGson(jsonArray.toString(), Forder.class);
            }
        } catch (Exception e) {
            datalist = null;
        }

        return datalist;
    }
}
