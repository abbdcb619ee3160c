// Stand-in for xunplayer's ToastFactory.
package com.wxcily.xunplayer.player.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastFactory {

    public static Toast getLongToast(Context context, String message) {
        return Toast.makeText(context, message, Toast.LENGTH_LONG);
    }
}
