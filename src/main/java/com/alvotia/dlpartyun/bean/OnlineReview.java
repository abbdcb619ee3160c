package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One review of a branch or a person (getReviewListById).
 */
public class OnlineReview {
    String userName;
    String userPhoto;
    String reviewContent;
    String reviewTime;

    public String getUserName() {
        return userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getReviewContent() {
        return reviewContent;
    }

    public String getReviewTime() {
        return reviewTime;
    }

    /**
     * Parses result.reviewArray of the whole response. An absent or empty array gives an empty list; a
     * missing "result" or a parse error gives null.
     */
    public List<OnlineReview> toParse(JSONObject jsonObject) {
        List<OnlineReview> list;
        try {
            list = new ArrayList<>();
            JSONObject resultObject = jsonObject.optJSONObject("result");
            JSONArray jsonArr = resultObject.optJSONArray("reviewArray");
            if (jsonArr != null && jsonArr.length() > 0) {
                list = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), OnlineReview.class);
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }
}
