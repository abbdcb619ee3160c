package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An ad of the news carousel: its picture, title and link, read from "result.adArray".
 */
public class Advertise {
    private String adPhoto;
    private String adTitle;
    private String adUrl;

    public String getAdPhoto() {
        return adPhoto;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdUrl() {
        return adUrl;
    }

    /**
     * An absent or empty "adArray" returns an empty list; a missing "result" or a parse error
     * returns null.
     */
    public List<Advertise> toParse(JSONObject jsonObject) {
        List<Advertise> datalist = new ArrayList<Advertise>();
        try {
            JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("adArray");
            if (jsonArray != null && jsonArray.length() > 0) {
                datalist = GsonUtil.parseJsonArrayWithGson(jsonArray.toString(), Advertise.class);
            }
        } catch (Exception e) {
            datalist = null;
        }
        return datalist;
    }
}
