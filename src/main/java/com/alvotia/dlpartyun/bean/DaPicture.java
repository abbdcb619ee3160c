/*
 * Serializable holder for one picture's address, description text and id, all kept as Strings with
 * plain getters and setters.
 */
package com.alvotia.dlpartyun.bean;

import java.io.Serializable;

public class DaPicture implements Serializable {

    String picUrl, picDec, picId;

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

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }
}
