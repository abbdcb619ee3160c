package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A recording a member uploaded for an activity (getReviewPersonInfo).
 */
public class PersonInfoVoice {
    String voiceUrl;

    public String getVoiceUrl() {
        return voiceUrl;
    }

    /**
     * Parses result.voiceArray of the whole response. An absent or empty array gives an empty list; a
     * missing "result" or a parse error gives null.
     */
    public List<PersonInfoVoice> toParse(JSONObject jsonObject) {
        List<PersonInfoVoice> list;
        try {
            list = new ArrayList<>();
            JSONObject resultObject = jsonObject.optJSONObject("result");
            JSONArray jsonArr = resultObject.optJSONArray("voiceArray");
            if (jsonArr != null && jsonArr.length() > 0) {
                list = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), PersonInfoVoice.class);
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }
}
