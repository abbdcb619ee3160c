package com.alvotia.dlpartyun.bean;

import com.alvotia.dlpartyun.widget.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A document of a folder or of the branch (getFilesByForderId, getBranchFilesList).
 */
public class FileBean {
    String filesId;
    String filesName;
    String filesUrl;
    String fileType;
    String fileSize;
    String uploadTime;

    public String getFilesId() {
        return filesId;
    }

    public String getFilesName() {
        return filesName;
    }

    public String getFilesUrl() {
        return filesUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    /**
     * Parses result.filesArray. An absent or empty array gives an empty list; a missing "result" or a
     * parse error gives null.
     */
    public List<FileBean> toParse(JSONObject jsonObject) {
        List<FileBean> list;
        try {
            list = new ArrayList<>();
            JSONArray jsonArr = jsonObject.optJSONObject("result").optJSONArray("filesArray");
            if (jsonArr != null && jsonArr.length() > 0) {
                list = GsonUtil.parseJsonArrayWithGson(jsonArr.toString(), FileBean.class);
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }
}
