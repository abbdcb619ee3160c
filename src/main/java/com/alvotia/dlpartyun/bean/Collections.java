/*
 * Holds one collected courseware entry, with its course and courseware fields as Strings plus a
 * local isCanRemove flag. Converts the result.coursewareArray of a server JSON reply into a list
 * of these entries through GsonUtil.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Collections {
    String likeId, courseId, courseName, coursePhoto, coursewareNumber, coursewareId, coursewareName, coursewareUri, coursewareTime, coursewareFreeTime, releaseCourse;
    /**
     * A plain boolean that defaults to false. toParse never assigns it, so its value after parsing
     * rests on what GsonUtil does with the element JSON; setCanRemove changes it afterwards.
     */
    boolean isCanRemove;

    public boolean isCanRemove() {
        return isCanRemove;
    }

    public void setCanRemove(boolean canRemove) {
        isCanRemove = canRemove;
    }

    public String getLikeId() {
        return likeId;
    }

    public void setLikeId(String likeId) {
        this.likeId = likeId;
    }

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

    public String getCoursewareNumber() {
        return coursewareNumber;
    }

    public void setCoursewareNumber(String coursewareNumber) {
        this.coursewareNumber = coursewareNumber;
    }

    public String getCoursewareId() {
        return coursewareId;
    }

    public void setCoursewareId(String coursewareId) {
        this.coursewareId = coursewareId;
    }

    public String getCoursewareName() {
        return coursewareName;
    }

    public void setCoursewareName(String coursewareName) {
        this.coursewareName = coursewareName;
    }

    public String getCoursewareUri() {
        return coursewareUri;
    }

    public void setCoursewareUri(String coursewareUri) {
        this.coursewareUri = coursewareUri;
    }

    public String getCoursewareTime() {
        return coursewareTime;
    }

    public void setCoursewareTime(String coursewareTime) {
        this.coursewareTime = coursewareTime;
    }

    public String getCoursewareFreeTime() {
        return coursewareFreeTime;
    }

    public void setCoursewareFreeTime(String coursewareFreeTime) {
        this.coursewareFreeTime = coursewareFreeTime;
    }

    public String getReleaseCourse() {
        return releaseCourse;
    }

    public void setReleaseCourse(String releaseCourse) {
        this.releaseCourse = releaseCourse;
    }

    /**
     * Returns an empty list when result has no coursewareArray or that array is empty, and the
     * list built by GsonUtil when it has elements. Returns null when any step throws, including
     * when result itself is missing. The instance it is called on is not read.
     */
    public List<Collections> toParse(JSONObject jsonObject) {
        List<Collections> datalist = new ArrayList<Collections>();
        try {
            JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("coursewareArray");
            if (jsonArray != null && !jsonArray.equals("") && !jsonArray.equals("null") && jsonArray.length() > 0) {
                // The entire array goes through in one call, so unlike Courseware.toParse no
                // per-element step such as recording a position runs here.
                datalist = GsonUtil.parseJsonArrayWithGson(jsonArray.toString(), Collections.class);
            }
        } catch (Exception e) {
            datalist = null;
        }
        return datalist;
    }
}
