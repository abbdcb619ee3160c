package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A committee or branch under a committee (getReviewPartyList); deptType "1" is a committee.
 */
public class ReviewParty {
    String partyId;
    String partyName;
    String deptType;

    public String getPartyId() {
        return partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getDeptType() {
        return deptType;
    }

    /**
     * Parses result.reviewPartyArray of the whole response. An absent or empty array gives an empty list; a
     * missing "result" or a parse error gives null.
     */
    public List<ReviewParty> toParse(JSONObject jsonObject) {
        List<ReviewParty> list;
        try {
            list = new ArrayList<>();
            JSONObject resultObject = jsonObject.optJSONObject("result");
            JSONArray jsonArr = resultObject.optJSONArray("reviewPartyArray");
            if (jsonArr != null && jsonArr.length() > 0) {
                list = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), ReviewParty.class);
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }
}
