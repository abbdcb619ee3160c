/*
 * Immutable record of one signing: the four values sent as headers, plus the params text that was
 * hashed, which is kept so SignUtil.checkSign can recompute the hash.
 */
package com.alvotia.dlpartyun.sign;

public class SignResult {
    private final String userid;
    private final String timestamp;
    private final String nonce;
    private final String sign;
    /**
     * Not sent as a header; checkSign needs it to rebuild the hashed string.
     */
    private final String params;

    public SignResult(String userid, String timestamp, String nonce, String sign, String params) {
        this.userid = userid;
        this.timestamp = timestamp;
        this.nonce = nonce;
        this.sign = sign;
        this.params = params;
    }

    public final String getUserid() {
        return userid;
    }

    public final String getTimestamp() {
        return timestamp;
    }

    public final String getNonce() {
        return nonce;
    }

    public final String getSign() {
        return sign;
    }

    public final String getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "SignResult [userid=" + userid + ", timestamp=" + timestamp + ", nonce=" + nonce + ", sign=" + sign + ", params=" + params + "]";
    }

}
