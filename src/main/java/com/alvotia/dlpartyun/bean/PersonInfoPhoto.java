package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A photo a member uploaded for an activity (getReviewPersonInfo).
 */
public class PersonInfoPhoto {
    String photoUrl;
    String uploadTime;
    String uploadAddress;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public String getUploadAddress() {
        return uploadAddress;
    }

    /**
     * Parses result.photoArray of the whole response. An absent or empty array gives an empty list; a
     * missing "result" or a parse error gives null.
     */
    public List<PersonInfoPhoto> toParse(JSONObject jsonObject) {
        List<PersonInfoPhoto> list;
        try {
            list = new ArrayList<>();
            JSONObject resultObject = jsonObject.optJSONObject("result");
            JSONArray jsonArr = resultObject.optJSONArray("photoArray");
            if (jsonArr != null && jsonArr.length() > 0) {
                list = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), PersonInfoPhoto.class);
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }
}
