/*
 * Holds one course category (id, name, picture) and turns result.classesArray of a server JSON
 * reply into a list of categories through GsonUtil.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseSort {

    String classId, className, classPhoto;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassPhoto() {
        return classPhoto;
    }

    public void setClassPhoto(String classPhoto) {
        this.classPhoto = classPhoto;
    }

    /**
     * Gives an empty list when classesArray is missing or empty, the converted list when it has
     * elements, and null when anything throws, such as a reply without result.
     */
    public List<CourseSort> toParse(JSONObject jsonObject) {
        List<CourseSort> datalist = new ArrayList<CourseSort>();
        try {
            JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("classesArray");
            if (jsonArray != null && !jsonArray.equals("") && !jsonArray.equals("null") && jsonArray.length() > 0) {
                datalist = GsonUtil.parseJsonArrayWithGson(jsonArray.toString(), CourseSort.class);
            }
        } catch (Exception e) {
            datalist = null;
        }

        return datalist;
    }
}
