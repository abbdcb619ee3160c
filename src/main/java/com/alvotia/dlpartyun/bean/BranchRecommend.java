/*
 * Course-and-courseware record that Gson fills and that exposes only getters. toParse is an
 * instance method, so a throwaway instance is needed to call it.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A course the branch recommends (getBranchCoursewareList).
 */
public class BranchRecommend {
    /**
     * Gson maps by field name and no annotations are present, so these names must equal the JSON
     * keys.
     */
    String courseId;
    String courseName;
    String coursewareId;
    String coursewareName;
    String coursePhoto;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCoursewareId() {
        return coursewareId;
    }

    public String getCoursewareName() {
        return coursewareName;
    }

    public String getCoursePhoto() {
        return coursePhoto;
    }

    /**
     * Parses result.branchRecommendArray. An absent or empty array gives an empty list; a missing
     * "result" or a parse error gives null.
     */
    public List<BranchRecommend> toParse(JSONObject jsonObject) {
        List<BranchRecommend> list;
        try {
            list = new ArrayList<>();
            // optJSONObject returns null for an absent "result", so the chained call throws. The
            // catch then replaces the empty list with null, and callers must handle both outcomes.
            JSONArray jsonArr = jsonObject.optJSONObject("result").optJSONArray("branchRecommendArray");
            if (jsonArr != null && jsonArr.length() > 0) {
                list = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), BranchRecommend.class);
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }
}
