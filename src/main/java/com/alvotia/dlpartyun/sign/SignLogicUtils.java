/*
 * Builds the signed request headers and reacts to server error statuses. setHeaders reads a userId
 * from the JSON request body and chooses either the stored secret or the default "000" pair. It
 * passes both to SignUtil.signParams, whose result supplies the four header values.
 * sendSecretBroadcast checks a server reply and, for a recognised error status, opens MainActivity
 * once, using the secrect-status flag in SignPreferenceUtils to avoid opening it again while that
 * flag stays true.
 */
package com.alvotia.dlpartyun.sign;

import android.content.Intent;

import com.alvotia.dlpartyun.activity.MainActivity;
import com.alvotia.dlpartyun.base.PartyYunApplication;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign逻辑处理函数，包括获取sign参数和发送广播
 */
public class SignLogicUtils {

    /**
     * Returns a new map on each call. Timestamp and nonce are generated fresh, so two calls with
     * the same body give different sign values. A non-default userId needs
     * SignPreferenceUtils.init to have run first, or getInstance throws.
     */
    public static Map<String, String> setHeaders(String params) {
        Map<String, String> headers = new HashMap<String, String>();
        SignResult signResult = getSecretSign(params);
        headers.put("userid", signResult.getUserid());
        headers.put("nonce", signResult.getNonce());
        headers.put("timestamp", signResult.getTimestamp());
        headers.put("sign", signResult.getSign());
        return headers;
    }

    private static SignResult getSecretSign(String params) {
        String userId = "";
        String secrect = "000";
        try {
            JSONObject jsonObec = new JSONObject(params);
            userId = jsonObec.optString("userId");
            // optString gives an empty string for a missing key, so a body such as {"a":1} falls
            // back to the default user and keeps secrect at "000". Only a real id such as "42"
            // reads the stored secret.
            if (userId == null || userId.equals("") || "000".equals(userId)) {
                userId = "000";
            } else {
                secrect = SignPreferenceUtils.getInstance().getSecrect();
            }
        } catch (JSONException e) {
            // If params is not a JSON object, the constructor throws before any lookup, so userId
            // and secrect both end up as "000".
            e.printStackTrace();
            userId = "000";
        }

        SignResult signResult = SignUtil.signParams(userId, params, secrect);
        return signResult;
    }


    /**
     * Starts MainActivity with statusError set and the status code in msgError when status is -1,
     * -2, -3 or -4 and the flag is still false. The flag is set before the start, so later replies
     * with those codes return false. FLAG_ACTIVITY_NEW_TASK is needed because the application
     * context starts the activity.
     */
    public static boolean sendSecretBroadcast(JSONObject jsonObject) {
        Intent i = new Intent(PartyYunApplication.getInstance(),
                MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String status = jsonObject.optString("status");
        String msg = jsonObject.optString("msg");
        if (!StringHelper.isNullOrEmpty(status)
                && status.equals("-2")) {
            i.putExtra("statusError", true);
            i.putExtra("msgError", status);
            if (!SignPreferenceUtils.getInstance().getSecrectStatus()) {
                SignPreferenceUtils.getInstance()
                        .setSecrectStatus(true);
                PartyYunApplication.getInstance().startActivity(i);
                return true;
            }
        }

        if (!StringHelper.isNullOrEmpty(status)
                && status.equals("-1")) {
            i.putExtra("statusError", true);
            i.putExtra("msgError", status);
            if (!SignPreferenceUtils.getInstance().getSecrectStatus()) {
                SignPreferenceUtils.getInstance()
                        .setSecrectStatus(true);
                PartyYunApplication.getInstance().startActivity(i);
                return true;
            }
        }

        if (!StringHelper.isNullOrEmpty(status)
                && status.equals("-3")) {
            i.putExtra("statusError", true);
            i.putExtra("msgError", status);
            if (!SignPreferenceUtils.getInstance().getSecrectStatus()) {
                SignPreferenceUtils.getInstance()
                        .setSecrectStatus(true);
                PartyYunApplication.getInstance().startActivity(i);
                return true;
            }
        }

        if (!StringHelper.isNullOrEmpty(status)
                && status.equals("-4")) {
            i.putExtra("statusError", true);
            i.putExtra("msgError", status);
            if (!SignPreferenceUtils.getInstance().getSecrectStatus()) {
                SignPreferenceUtils.getInstance()
                        .setSecrectStatus(true);
                PartyYunApplication.getInstance().startActivity(i);
                return true;
            }
        }
        return false;
    }
}
