/*
 * Bean used both for a branch style entry, with its id, cover picture, picture list and removable
 * flag, and for a single style picture through picId, picUrl and picDec. toParse reads
 * result.partyStyleArray element by element and parses each with GsonUtil. It then attaches that
 * element's pictureArray as DaPicture objects.
 */
package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BranchStyle {
    String partyStyleId;
    String partyStylePic;
    /**
     * Objects made with new start with an empty list; toParse replaces it only when the element
     * has pictureArray.
     */
    List<DaPicture> pictureList = new ArrayList<>();
    /**
     * Defaults to false; toParse never sets it, so only setCanRemove changes it.
     */
    boolean isCanRemove;

    //支部风采图片
    String picId;
    String picUrl;
    String picDec;

    public boolean isCanRemove() {
        return isCanRemove;
    }

    public void setCanRemove(boolean canRemove) {
        isCanRemove = canRemove;
    }

    public String getPartyStyleId() {
        return partyStyleId;
    }

    public void setPartyStyleId(String partyStyleId) {
        this.partyStyleId = partyStyleId;
    }

    public String getPartyStylePic() {
        return partyStylePic;
    }

    public void setPartyStylePic(String partyStylePic) {
        this.partyStylePic = partyStylePic;
    }

    public List<DaPicture> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<DaPicture> pictureList) {
        this.pictureList = pictureList;
    }

    public List<BranchStyle> toParse(JSONObject object) {
        List<BranchStyle> list = new ArrayList<>();
        try {
            JSONArray jsonArray = object.optJSONObject("result").optJSONArray("partyStyleArray");
            if (jsonArray != null && !jsonArray.equals("") && !jsonArray.equals("null") && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    BranchStyle circles = GsonUtil.parseJsonWithGson(jsonObject.toString(), BranchStyle.class);
                    if (jsonObject.has("pictureArray")) {
                        // If pictureArray exists but is not an array, optJSONArray gives null and
                        // toString throws. The catch then returns null for the whole result,
                        // dropping entries already added.
                        JSONArray imageJsonArray = jsonObject.optJSONArray("pictureArray");
                        List<DaPicture> imageList = GsonUtil.parseJsonArrayWithGson(imageJsonArray.toString(), DaPicture.class);
                        circles.setPictureList(imageList);
                    }
                    list.add(circles);
                }
            }

        } catch (Exception e) {
            list = null;
        }
        return list;
    }


    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicDec() {
        return picDec;
    }

    public void setPicDec(String picDec) {
        this.picDec = picDec;
    }
}
