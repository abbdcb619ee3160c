/*
 * Runs once per process before any screen: stores itself in a static for global access, then
 * initialises SignPreferenceUtils, DemoHelper and JPush in that order.
 */
package com.alvotia.dlpartyun.base;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.hyphenate.chatuidemo.DemoHelper;
import com.alvotia.dlpartyun.sign.SignPreferenceUtils;

public class PartyYunApplication extends Application {

    private static PartyYunApplication instance;

    public static PartyYunApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SignPreferenceUtils.init(this);
        DemoHelper.getInstance().init(this);
        JPushInterface.init(this);
    }
}
