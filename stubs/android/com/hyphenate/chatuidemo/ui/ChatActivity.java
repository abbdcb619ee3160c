// Stand-in for the Hyphenate demo's ChatActivity. The chat service cannot be had, so this plain
// screen only shows who the chat is with (extra "userId").
package com.hyphenate.chatuidemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra("userId");
        setTitle(userId);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        text.setText("与 " + userId + " 聊天\n\n(聊天服务不可用)");
        setContentView(text);
    }
}
