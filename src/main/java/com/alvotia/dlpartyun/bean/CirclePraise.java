package com.alvotia.dlpartyun.bean;

/**
 * One user who liked a circle post, from an entry of "praiseUserArray".
 */
public class CirclePraise {
    String praiseUserId, praiseUserName;

    public String getPraiseUserId() {
        return praiseUserId;
    }

    public void setPraiseUserId(String praiseUserId) {
        this.praiseUserId = praiseUserId;
    }

    public String getPraiseUserName() {
        return praiseUserName;
    }

    public void setPraiseUserName(String praiseUserName) {
        this.praiseUserName = praiseUserName;
    }
}
