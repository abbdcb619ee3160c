// Stand-in for the Hyphenate demo's DemoHelper. No chat server: it keeps the chat settings
// (DemoModel) locally and logs in and out through the EMClient stand-in.
package com.hyphenate.chatuidemo;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.util.PathUtil;

import java.util.List;

public class DemoHelper {

    private static final DemoHelper instance = new DemoHelper();

    public boolean isInitSuccess = false;
    private DemoModel model;
    private final UserProfileManager userProfileManager = new UserProfileManager();

    public static DemoHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        model = new DemoModel(context.getApplicationContext());
        EMClient.getInstance().init(context);
        PathUtil.getInstance().initDirs(context);
        isInitSuccess = true;
    }

    public DemoModel getModel() {
        return model;
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    public void setCurrentUserName(String userName) {
        if (model != null) {
            model.setCurrentUserName(userName);
        }
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }

    /** Nothing reads chat contacts without a chat server, so they are not kept. */
    public void saveContact(EaseUser user) {
    }

    public void updateContactList(List<EaseUser> contactList) {
    }

    /** The current user's profile. No profile server: nothing is sent or fetched. */
    public static class UserProfileManager {
        public void setCurrentUserNick(String nick) {
        }

        public void setCurrentUserAvatar(String avatar) {
        }

        public void asyncGetCurrentUserInfo() {
        }
    }
}
