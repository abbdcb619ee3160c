package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A video a member uploaded for an activity (getReviewPersonInfo).
 */
public class PersonInfoVideo {
    String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Parses result.videoArray of the whole response. An absent or empty array gives an empty list; a
     * missing "result" or a parse error gives null.
     */
    public List<PersonInfoVideo> toParse(JSONObject jsonObject) {
        List<PersonInfoVideo> list;
        try {
            list = new ArrayList<>();
            JSONObject resultObject = jsonObject.optJSONObject("result");
            JSONArray jsonArr = resultObject.optJSONArray("videoArray");
            if (jsonArr != null && jsonArr.length() > 0) {
                list = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), PersonInfoVideo.class);
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }
}
