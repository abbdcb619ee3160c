/*
 * Holds one watched-courseware record and parses a server reply into a list of them. toParse takes
 * the "coursewareArray" array under "result" and passes its text to GsonUtil with this class as
 * the target. Besides the private course and courseware strings, the class carries package-private
 * video_* fields and a deletable flag, each with its own accessors. toParse sets none of these
 * directly.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryVideo {
    private String historyId;
    private String courseId;
    private String courseName;
    private String coursePhoto;
    private String coursewareId;
    private String coursewareName;
    private String coursewareUri;
    private String coursewareTime;
    private String coursewareHistoryTime;
    private String watchTime;
    /**
     * Defaults to false and changes only through setCanDelete; the accessor pair is isCanDelete
     * and setCanDelete.
     */
    boolean isCanDelete;

    /**
     * These four fields use underscore names, and their accessors keep the underscores, for
     * example getVideo_time_watched.
     */
    String video_name;
    String video_course_number;
    String video_time_watched;
    /**
     * An int rather than a string; it stays 0 until setVideo_logo is called.
     */
    int video_logo;

    public boolean isCanDelete() {
        return isCanDelete;
    }

    public void setCanDelete(boolean canDelete) {
        isCanDelete = canDelete;
    }


    public int getVideo_logo() {
        return video_logo;
    }

    public void setVideo_logo(int video_logo) {
        this.video_logo = video_logo;
    }

    public String getVideo_time_watched() {
        return video_time_watched;
    }

    public void setVideo_time_watched(String video_time_watched) {
        this.video_time_watched = video_time_watched;
    }

    public String getVideo_course_number() {
        return video_course_number;
    }

    public void setVideo_course_number(String video_course_number) {
        this.video_course_number = video_course_number;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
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

    public String getCoursewareHistoryTime() {
        return coursewareHistoryTime;
    }

    public void setCoursewareHistoryTime(String coursewareHistoryTime) {
        this.coursewareHistoryTime = coursewareHistoryTime;
    }

    public String getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(String watchTime) {
        this.watchTime = watchTime;
    }



    /**
     * Works like the other parsers in this package: the receiver's fields are not read, a
     * non-empty array yields the parsed list, an absent or zero-length array yields an empty
     * ArrayList, and any exception yields null.
     */
    public List<HistoryVideo> toParse(JSONObject jsonObject){
        List<HistoryVideo> mVideos;
        try {
            mVideos = new ArrayList<HistoryVideo>();
            JSONObject jsonobj = jsonObject.optJSONObject("result");
            // If "result" is missing, jsonobj is null and this call throws, so the method returns
            // null rather than an empty list.
            JSONArray jsonArr = jsonobj.optJSONArray("coursewareArray");

            if (jsonArr != null && !jsonArr.equals("") && !jsonArr.equals("null") && jsonArr.length() > 0) {
                mVideos = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), HistoryVideo.class);
            }
        } catch (Exception e) {
            // A null jsonObject also ends up here, because the first optJSONObject call throws
            // NullPointerException.
            mVideos = null;
        }
        return mVideos;
    }
}
