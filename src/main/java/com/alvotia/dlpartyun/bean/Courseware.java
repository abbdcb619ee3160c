/*
 * Holds one courseware item with its playback, timing, rating, learning, comment, vote and history
 * fields, all as Strings, plus an int position. toParse builds the list one element at a time so
 * it can stamp each item with its zero-based index in the reply's coursewareArray. A failure
 * anywhere gives null, and a missing or empty array gives an empty list.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Courseware {
    /**
     * Counts and times such as totalLearningNum, totalCommentNum and coursewareAllTimes are
     * Strings and must be converted before use as numbers.
     */
    String coursewareId, coursewareName, coursewareUri, coursewareAllTimes, coursewareFreeTime, coursewareDescribe, coursewareTeacher,
            coursewareTime, totalRatting, totalLearningNum, totalCommentNum, taskisComplete, courseType;
    String totalThumbupNum, ifVote, voteTotal, historytime;
    /**
     * Zero-based index of the item within the coursewareArray it was parsed from. It is set by
     * toParse, not taken from the JSON, and defaults to 0 for an instance made any other way.
     */
    int postion;

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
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

    public String getCoursewareAllTimes() {
        return coursewareAllTimes;
    }

    public void setCoursewareAllTimes(String coursewareAllTimes) {
        this.coursewareAllTimes = coursewareAllTimes;
    }

    public String getCoursewareFreeTime() {
        return coursewareFreeTime;
    }

    public void setCoursewareFreeTime(String coursewareFreeTime) {
        this.coursewareFreeTime = coursewareFreeTime;
    }


    public String getCoursewareDescribe() {
        return coursewareDescribe;
    }

    public void setCoursewareDescribe(String coursewareDescribe) {
        this.coursewareDescribe = coursewareDescribe;
    }

    public String getCoursewareTeacher() {
        return coursewareTeacher;
    }

    public void setCoursewareTeacher(String coursewareTeacher) {
        this.coursewareTeacher = coursewareTeacher;
    }

    public String getCoursewareTime() {
        return coursewareTime;
    }

    public void setCoursewareTime(String coursewareTime) {
        this.coursewareTime = coursewareTime;
    }

    public String getTotalRatting() {
        return totalRatting;
    }

    public void setTotalRatting(String totalRatting) {
        this.totalRatting = totalRatting;
    }

    public String getTotalLearningNum() {
        return totalLearningNum;
    }

    public void setTotalLearningNum(String totalLearningNum) {
        this.totalLearningNum = totalLearningNum;
    }

    public String getTotalCommentNum() {
        return totalCommentNum;
    }

    public void setTotalCommentNum(String totalCommentNum) {
        this.totalCommentNum = totalCommentNum;
    }


    public String getTaskisComplete() {
        return taskisComplete;
    }

    public void setTaskisComplete(String taskisComplete) {
        this.taskisComplete = taskisComplete;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public String getTotalThumbupNum() {
        return totalThumbupNum;
    }

    public void setTotalThumbupNum(String totalThumbupNum) {
        this.totalThumbupNum = totalThumbupNum;
    }

    public String getIfVote() {
        return ifVote;
    }

    public void setIfVote(String ifVote) {
        this.ifVote = ifVote;
    }

    public String getVoteTotal() {
        return voteTotal;
    }

    public void setVoteTotal(String voteTotal) {
        this.voteTotal = voteTotal;
    }

    public String getHistorytime() {
        return historytime;
    }

    public void setHistorytime(String historytime) {
        this.historytime = historytime;
    }

    /**
     * Walks result.coursewareArray element by element and returns the items in reply order.
     * Returns an empty list when the array is missing or empty, and null if any step throws, which
     * also drops the items already parsed.
     */
    public List<Courseware> toParse(JSONObject jsonObject) {
        List<Courseware> datalist = new ArrayList<Courseware>();
        try {
            JSONArray jsonArray = jsonObject.optJSONObject("result").optJSONArray("coursewareArray");
            if (jsonArray != null && !jsonArray.equals("") && !jsonArray.equals("null") && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optJSONObject returns null for an element that is not an object; toString on
                    // it then throws and the whole call returns null.
                    JSONObject obj = jsonArray.optJSONObject(i);
                    Courseware result = GsonUtil.parseJsonWithGson(obj.toString(), Courseware.class);
                    // The loop index is stored after parsing, so it replaces any value the parse
                    // gave the field. For a three-element array the items get 0, 1 and 2.
                    result.setPostion(i);
                    datalist.add(result);
                }
            }
        } catch (Exception e) {
            datalist = null;
        }

        return datalist;
    }
}
