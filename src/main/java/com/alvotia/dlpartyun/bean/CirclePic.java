/*
 * Holds a single picture URL; CircleHome.toParse builds lists of these from each post's
 * pictureArray.
 */
package com.alvotia.dlpartyun.bean;

public class CirclePic {
    String picUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
