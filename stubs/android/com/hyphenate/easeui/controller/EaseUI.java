// Stand-in for EaseUI's controller: the settings provider answers from the chat settings kept by
// the DemoHelper stand-in (speaker on when they are not loaded).
package com.hyphenate.easeui.controller;

import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.DemoModel;

public class EaseUI {

    private static final EaseUI instance = new EaseUI();

    private final EaseSettingsProvider settingsProvider = new EaseSettingsProvider() {
        @Override
        public boolean isSpeakerOpened() {
            DemoModel model = DemoHelper.getInstance().getModel();
            return model == null || model.getSettingMsgSpeaker();
        }
    };

    public static EaseUI getInstance() {
        return instance;
    }

    public EaseSettingsProvider getSettingsProvider() {
        return settingsProvider;
    }

    public interface EaseSettingsProvider {
        boolean isSpeakerOpened();
    }
}
