// Stand-in for Hyphenate's EMClient. The chat service cannot be had here: there is no server.
// login stores the user name locally and reports success through the callback on a background
// thread; the group, chat and push managers have nothing to load.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;

public class EMClient {

    private static final EMClient instance = new EMClient();
    private SharedPreferences preferences;
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    /** Called by DemoHelper.init: the logged-in user is kept in these preferences. */
    public synchronized void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("hyphenate_stand_in", Context.MODE_PRIVATE);
        currentUser = preferences.getString("currentUser", null);
    }

    public void login(final String userName, String password, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                setCurrentUser(userName);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }).start();
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        setCurrentUser(null);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    private synchronized void setCurrentUser(String userName) {
        currentUser = userName;
        if (preferences != null) {
            preferences.edit().putString("currentUser", userName).commit();
        }
    }

    public EMGroupManager groupManager() {
        return new EMGroupManager();
    }

    public EMChatManager chatManager() {
        return new EMChatManager();
    }

    public EMPushManager pushManager() {
        return new EMPushManager();
    }

    public static class EMGroupManager {
        public void loadAllGroups() {
        }
    }

    public static class EMChatManager {
        public void loadAllConversations() {
        }
    }

    public static class EMPushManager {
        public boolean updatePushNickname(String nickname) {
            return true;
        }
    }
}
