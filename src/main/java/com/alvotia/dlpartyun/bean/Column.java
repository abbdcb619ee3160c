/*
 * Holds one column entry with an id, a name and a small icon address, and turns result.columArray
 * of a server JSON reply into a list of them.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Column {

    // 栏目主键ID
    private String columId;
    // 栏目名称
    private String columName;
    // 栏目小图标地址
    private String imageUrl;


    public String getColumId() {
        return columId;
    }

    public void setColumId(String columId) {
        this.columId = columId;
    }

    public String getColumName() {
        return columName;
    }

    public void setColumName(String columName) {
        this.columName = columName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Gives an empty list when columArray is missing or empty, the GsonUtil-built list when it has
     * elements, and null when anything throws, for example a reply without a result object.
     */
    public List<Column> toParse(JSONObject jsonObject) {
        List<Column> datalist = new ArrayList<Column>();
        try {
            JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("columArray");
            if (jsonArray != null && !jsonArray.equals("") && !jsonArray.equals("null") && jsonArray.length() > 0) {
                datalist = GsonUtil.parseJsonArrayWithGson(jsonArray.toString(), Column.class);
            }
        } catch (Exception e) {
            datalist = null;
        }

        return datalist;
    }
}
