package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import org.json.JSONObject;

/**
 * The newest version that checkSpecificVersion answers, under "result".
 */
public class VersonInfo {

    // 版本号（整数）
    private String appVersionId;
    // "1" 强制更新
    private String isCompel;
    private String appName;
    // apk下载地址
    private String appUrl;
    // apk大小（字节）
    private String appSize;
    private String appVersion;
    private String appDescription;

    public String getAppVersionId() {
        return appVersionId;
    }

    public String getIsCompel() {
        return isCompel;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppDescription() {
        return appDescription;
    }

    /**
     * Reads result in one Gson pass; returns this object unchanged when there is none.
     */
    public VersonInfo toParse(JSONObject jsonObject) {
        JSONObject result = jsonObject.optJSONObject("result");
        if (result == null) {
            return this;
        }
        return GsonUtil.parseJsonWithGson(result.toString(), VersonInfo.class);
    }
}
