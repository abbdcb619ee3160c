/*
 * Suggestion topic model filled by Gson. The id only has a getter, while title, time and content
 * also have setters, which lets code change those three after parsing. toParse returns null, an
 * empty list or the parsed items, depending on how much of the response is present.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A suggestion topic (getIdeasRecommendList).
 */
public class Recommend {
    /**
     * The names must match the JSON keys, since Gson fills the fields by name.
     */
    String recommendId;
    String recommendTitle;
    String recommendTime;
    String recommendContent;

    public String getRecommendId() {
        return recommendId;
    }

    public String getRecommendTitle() {
        return recommendTitle;
    }

    public void setRecommendTitle(String recommendTitle) {
        this.recommendTitle = recommendTitle;
    }

    public String getRecommendTime() {
        return recommendTime;
    }

    public void setRecommendTime(String recommendTime) {
        this.recommendTime = recommendTime;
    }

    public String getRecommendContent() {
        return recommendContent;
    }

    public void setRecommendContent(String recommendContent) {
        this.recommendContent = recommendContent;
    }

    /**
     * Parses result.recommendArray of the whole response. An absent or empty array gives an empty list; a
     * missing "result" or a parse error gives null.
     */
    public List<Recommend> toParse(JSONObject jsonObject) {
        List<Recommend> list;
        try {
            // The empty list is created inside the try, so any exception discards it and null is
            // returned instead.
            list = new ArrayList<>();
            JSONObject resultObject = jsonObject.optJSONObject("result");
            // resultObject is null when "result" is missing, so this call throws and the method
            // yields null.
            JSONArray jsonArr = resultObject.optJSONArray("recommendArray");
            if (jsonArr != null && jsonArr.length() > 0) {
                list = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), Recommend.class);
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }
}
