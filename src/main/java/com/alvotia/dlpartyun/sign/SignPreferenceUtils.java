/*
 * Process-wide store for the signing secret, a flag that limits error handling to one MainActivity
 * launch, and the current user id, all kept in one private SharedPreferences file. init must be
 * called with a Context before getInstance, which throws otherwise; later init calls are ignored.
 */
package com.alvotia.dlpartyun.sign;

import android.content.Context;
import android.content.SharedPreferences;

public class SignPreferenceUtils {

    // 保存签名所需的参数
    public final static String PREFERENCE_NAME = "saveSignSecrect";
    public final static String SECRECT = "secrect";
    public final static String SECRECTSTATUS = "secrectStatus";
    private static SignPreferenceUtils mPreferenceUtils;
    /**
     * Shared by every setter. Each setter commits synchronously, so the value is on disk when the
     * call returns; commit's boolean result is not checked.
     */
    private static SharedPreferences.Editor editor;
    private static SharedPreferences mSharedPreferences;

    private SignPreferenceUtils(Context cxt) {
        mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * 初始化
     *
     * @param cxt Context
     */
    public synchronized static void init(Context cxt) {
        if (mPreferenceUtils == null) {
            mPreferenceUtils = new SignPreferenceUtils(cxt);
        }
    }

    public static SignPreferenceUtils getInstance() {
        if (mPreferenceUtils == null) {
            throw new RuntimeException("please init first!");
        }
        return mPreferenceUtils;
    }

    public void setSecrect(String secrect) {
        editor.putString(SECRECT, secrect);
        editor.commit();
    }

    public String getSecrect() {
        return mSharedPreferences.getString(SECRECT, "");
    }

    public boolean getSecrectStatus() {
        // Defaults to false, so the first matching error reply can start MainActivity.
        return mSharedPreferences.getBoolean(SECRECTSTATUS, false);
    }

    public void setSecrectStatus(boolean secrectStatus) {
        editor.putBoolean(SECRECTSTATUS, secrectStatus);
        editor.commit();
    }


    public String getCurUserId() {
        return mSharedPreferences.getString("userid", "");
    }

    public void setCurUserId(String curUserId) {
        editor.putString("userid", curUserId);
        editor.commit();
    }
}
