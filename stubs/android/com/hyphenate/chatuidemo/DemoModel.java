// Stand-in for the Hyphenate demo's DemoModel: the chat message settings, kept in SharedPreferences.
package com.hyphenate.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

public class DemoModel {

    private final SharedPreferences preferences;

    DemoModel(Context context) {
        preferences = context.getSharedPreferences("hyphenate_demo_model", Context.MODE_PRIVATE);
    }

    void setCurrentUserName(String userName) {
        preferences.edit().putString("currentUserName", userName).commit();
    }

    private boolean get(String key) {
        return preferences.getBoolean(key, true);
    }

    private void set(String key, boolean on) {
        preferences.edit().putBoolean(key, on).commit();
    }

    public boolean getSettingMsgNotification() {
        return get("msgNotification");
    }

    public void setSettingMsgNotification(boolean on) {
        set("msgNotification", on);
    }

    public boolean getSettingMsgSound() {
        return get("msgSound");
    }

    public void setSettingMsgSound(boolean on) {
        set("msgSound", on);
    }

    public boolean getSettingMsgVibrate() {
        return get("msgVibrate");
    }

    public void setSettingMsgVibrate(boolean on) {
        set("msgVibrate", on);
    }

    public boolean getSettingMsgSpeaker() {
        return get("msgSpeaker");
    }

    public void setSettingMsgSpeaker(boolean on) {
        set("msgSpeaker", on);
    }
}
