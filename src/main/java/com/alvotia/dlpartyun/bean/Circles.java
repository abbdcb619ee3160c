/*
 * Holds one circle post (author, text, link, counters) with three nested lists of pictures, praise
 * entries and comments, and builds such posts from a server JSON reply. Both parsers first hand
 * each post object to GsonUtil, then fill the three lists through their setters from the
 * pictureArray, praiseUserArray and commentArray keys. A parse failure gives null instead of a
 * list, while a missing or empty post array gives an empty list, so callers must tell the two
 * apart.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Circles {
    /**
     * Every scalar field is kept as a String, counts such as praiseNum and commentNum included, so
     * callers must convert before doing arithmetic.
     */
    String circleInfoId, userId, userName, userPhoto, praiseState, commentNum, releaseContent, releaseUrl, linkTitle, linkPhoto, releaseTime, praiseNum,friendShip;
    /**
     * The three lists start empty, so an instance made with new returns a non-null list from each
     * getter; the parsers replace a list only when its matching key is present.
     */
    List<CirclePic> circlePics = new ArrayList<CirclePic>();
    List<CirclePraise> circlePraises = new ArrayList<CirclePraise>();
    List<CircleComments> circleComments = new ArrayList<CircleComments>();

    public String getCircleInfoId() {
        return circleInfoId;
    }

    public void setCircleInfoId(String circleInfoId) {
        this.circleInfoId = circleInfoId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getPraiseState() {
        return praiseState;
    }

    public void setPraiseState(String praiseState) {
        this.praiseState = praiseState;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getReleaseContent() {
        return releaseContent;
    }

    public void setReleaseContent(String releaseContent) {
        this.releaseContent = releaseContent;
    }

    public String getReleaseUrl() {
        return releaseUrl;
    }

    public void setReleaseUrl(String releaseUrl) {
        this.releaseUrl = releaseUrl;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getLinkPhoto() {
        return linkPhoto;
    }

    public void setLinkPhoto(String linkPhoto) {
        this.linkPhoto = linkPhoto;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }

    public List<CirclePic> getCirclePics() {
        return circlePics;
    }

    public void setCirclePics(List<CirclePic> circlePics) {
        this.circlePics = circlePics;
    }

    public List<CirclePraise> getCirclePraises() {
        return circlePraises;
    }

    public void setCirclePraises(List<CirclePraise> circlePraises) {
        this.circlePraises = circlePraises;
    }

    public List<CircleComments> getCircleComments() {
        return circleComments;
    }

    public void setCircleComments(List<CircleComments> circleComments) {
        this.circleComments = circleComments;
    }

    public String getFriendShip() {
        return friendShip;
    }

    public void setFriendShip(String friendShip) {
        this.friendShip = friendShip;
    }

    /**
     * Reads result.circleInfoArray and returns one Circles per element, in array order; the
     * instance it is called on is only an entry point and none of its fields are read or changed.
     * Returns an empty list when the array is absent or empty. Returns null when any step throws,
     * for example when result is absent and optJSONObject returns null, so one bad element also
     * discards the posts already parsed.
     */
    public List<Circles> toParse(JSONObject jsonObject) {

        List<Circles> datalist = new ArrayList<Circles>();

        try {
            JSONArray array = jsonObject.optJSONObject("result").optJSONArray("circleInfoArray");
            if (array != null && !array.equals("") && !array.equals("null") && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    // The whole element is parsed first; each nested array present in the JSON is
                    // then parsed on its own and set below, so that list always comes from the
                    // explicit parse.
                    Circles result = GsonUtil.parseJsonWithGson(obj.toString(), Circles.class);

                    // has() is true even when the value is not an array; optJSONArray then returns
                    // null, toString throws, and the whole call returns null.
                    if (obj.has("pictureArray")) {
                        JSONArray array1 = obj.optJSONArray("pictureArray");
                        List<CirclePic> images = GsonUtil.parseJsonArrayWithGson(array1.toString(), CirclePic.class);
                        result.setCirclePics(images);
                    }
                    if (obj.has("praiseUserArray")) {
                        JSONArray array1 = obj.optJSONArray("praiseUserArray");
                        List<CirclePraise> images = GsonUtil.parseJsonArrayWithGson(array1.toString(), CirclePraise.class);
                        result.setCirclePraises(images);
                    }
                    if (obj.has("commentArray")) {
                        JSONArray array1 = obj.optJSONArray("commentArray");
                        List<CircleComments> images = GsonUtil.parseJsonArrayWithGson(array1.toString(), CircleComments.class);
                        result.setCircleComments(images);
                    }

                    // Posts are appended in the order they appear in circleInfoArray, so index i
                    // of the result matches element i of the reply.
                    datalist.add(result);
                }
            }
        } catch (Exception e) {
            // The partly filled list is dropped rather than returned, so a caller never sees a
            // partial page.
            datalist = null;
        }
        return datalist;
    }

    /**
     * Parses a single post taken straight from the result object, with the same nested-array
     * handling as toParse, and returns it as a one-element list. Returns null if result is missing
     * or any step throws; there is no empty-list case here.
     */
    public List<Circles> toParseDatails(JSONObject jsonObject) {

        List<Circles> datalist = new ArrayList<Circles>();

        try {
            JSONObject obj = jsonObject.optJSONObject("result");
            Circles result = GsonUtil.parseJsonWithGson(obj.toString(), Circles.class);
            if (obj.has("pictureArray")) {
                JSONArray array1 = obj.optJSONArray("pictureArray");
                List<CirclePic> images = GsonUtil.parseJsonArrayWithGson(array1.toString(), CirclePic.class);
                result.setCirclePics(images);
            }
            if (obj.has("praiseUserArray")) {
                JSONArray array1 = obj.optJSONArray("praiseUserArray");
                List<CirclePraise> images = GsonUtil.parseJsonArrayWithGson(array1.toString(), CirclePraise.class);
                result.setCirclePraises(images);
            }
            if (obj.has("commentArray")) {
                JSONArray array1 = obj.optJSONArray("commentArray");
                List<CircleComments> images = GsonUtil.parseJsonArrayWithGson(array1.toString(), CircleComments.class);
                result.setCircleComments(images);
            }

            datalist.add(result);
        } catch (Exception e) {
            datalist = null;
        }
        return datalist;
    }
}
