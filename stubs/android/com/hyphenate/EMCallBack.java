// Stand-in for Hyphenate's EMCallBack: result callback of the chat stand-in (com.hyphenate.chat.EMClient).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
