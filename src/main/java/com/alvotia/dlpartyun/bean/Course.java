/*
 * Holds one course: identity, description, teacher, counters, price, purchase and public state,
 * free courseware reference and a custom address, all as Strings. toParse turns result.courseArray
 * of a server JSON reply into a list through GsonUtil, and toString prints the fields for
 * debugging.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Course {

    /**
     * Numeric-looking values such as unitPrice, playNumber and courseNumber are Strings, so they
     * must be converted before any comparison or arithmetic.
     */
    String courseId, courseName, coursePhoto, courseDescribe, courseTeacher, courseTime, courseNumber, playNumber, unitPrice, buyState,
            coursewareFreeId, coursewareFreePath, publicState;
    /**
     * customUrl is declared apart from the other fields and is the only one that toString leaves
     * out.
     */
    String customUrl;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCoursePhoto() {
        return coursePhoto;
    }

    public void setCoursePhoto(String coursePhoto) {
        this.coursePhoto = coursePhoto;
    }

    public String getCourseDescribe() {
        return courseDescribe;
    }

    public void setCourseDescribe(String courseDescribe) {
        this.courseDescribe = courseDescribe;
    }

    public String getCourseTeacher() {
        return courseTeacher;
    }

    public void setCourseTeacher(String courseTeacher) {
        this.courseTeacher = courseTeacher;
    }

    public String getCourseTime() {
        return courseTime;
    }

    public void setCourseTime(String courseTime) {
        this.courseTime = courseTime;
    }

    public String getCourseNumber() {
        return courseNumber;
    }

    public void setCourseNumber(String courseNumber) {
        this.courseNumber = courseNumber;
    }

    public String getPlayNumber() {
        return playNumber;
    }

    public void setPlayNumber(String playNumber) {
        this.playNumber = playNumber;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getBuyState() {
        return buyState;
    }

    public void setBuyState(String buyState) {
        this.buyState = buyState;
    }

    public String getCoursewareFreeId() {
        return coursewareFreeId;
    }

    public void setCoursewareFreeId(String coursewareFreeId) {
        this.coursewareFreeId = coursewareFreeId;
    }

    public String getCoursewareFreePath() {
        return coursewareFreePath;
    }

    public void setCoursewareFreePath(String coursewareFreePath) {
        this.coursewareFreePath = coursewareFreePath;
    }

    public String getPublicState() {
        return publicState;
    }

    public String getCustomUrl() {
        return customUrl;
    }

    public void setCustomUrl(String customUrl) {
        this.customUrl = customUrl;
    }

    public void setPublicState(String publicState) {
        this.publicState = publicState;
    }

    /**
     * Reads result.courseArray and returns an empty list when it is missing or empty, the
     * GsonUtil-built list when it has elements, and null when any step throws, including when
     * result is absent. The instance it is called on is not read.
     */
    public List<Course> toParse(JSONObject jsonObject) {
        List<Course> datalist = new ArrayList<Course>();
        try {
            JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("courseArray");
            // The whole array is converted in one call, so element order in the list matches the
            // reply.
            if (jsonArray != null && !jsonArray.equals("") && !jsonArray.equals("null") && jsonArray.length() > 0) {
                datalist = GsonUtil.parseJsonArrayWithGson(jsonArray.toString(), Course.class);
            }
        } catch (Exception e) {
            datalist = null;
        }

        return datalist;
    }

    /**
     * Prints each field except customUrl as name='value' in declaration order, showing null for
     * unset fields. Two courses that differ only in customUrl therefore print the same text.
     */
    @Override
    public String toString() {
        return "Course{" +
                "courseId='" + courseId + '\'' +
                ", courseName='" + courseName + '\'' +
                ", coursePhoto='" + coursePhoto + '\'' +
                ", courseDescribe='" + courseDescribe + '\'' +
                ", courseTeacher='" + courseTeacher + '\'' +
                ", courseTime='" + courseTime + '\'' +
                ", courseNumber='" + courseNumber + '\'' +
                ", playNumber='" + playNumber + '\'' +
                ", unitPrice='" + unitPrice + '\'' +
                ", buyState='" + buyState + '\'' +
                ", coursewareFreeId='" + coursewareFreeId + '\'' +
                ", coursewareFreePath='" + coursewareFreePath + '\'' +
                ", publicState='" + publicState + '\'' +
                '}';
    }
}
