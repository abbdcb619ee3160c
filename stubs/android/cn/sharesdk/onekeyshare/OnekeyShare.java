// Stand-in for ShareSDK's OnekeyShare. show(Context) shares the title, text and url through the
// system chooser (Intent.ACTION_SEND). With a custom entry (setCustomerLogo) it first offers that
// entry and the system share in a small dialog. The callback hears onComplete once the chooser is
// opened (off the UI thread, as ShareSDK does) and onCancel when the dialog is dismissed.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private static final int ACTION_SHARE = 9;
    private String title = "";
    private String text = "";
    private String url = "";
    private PlatformActionListener callback;
    private String customerLabel;
    private View.OnClickListener customerListener;

    /**
     * The theme is ignored here, while ShareSDK's OnekeyShare uses it to pick the look of its
     * share panel.
     */
    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The image URL is ignored here, while ShareSDK's OnekeyShare attaches that image to the
     * share.
     */
    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        customerLabel = label;
        customerListener = listener;
    }

    public void show(final Context context) {
        if (customerListener == null || !(context instanceof Activity)) {
            shareWithSystem(context);
            return;
        }
        final View anchor = new View(context);
        new AlertDialog.Builder(context)
                .setTitle("分享")
                .setItems(new String[]{customerLabel, "分享到其他应用"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            customerListener.onClick(anchor);
                        } else {
                            shareWithSystem(context);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        report(false);
                    }
                })
                .show();
    }

    private void shareWithSystem(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text + (url == null || url.isEmpty() ? "" : "\n" + url));
        Intent chooser = Intent.createChooser(send, "分享");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        report(true);
    }

    private void report(final boolean complete) {
        if (callback == null) {
            return;
        }
        final Platform platform = new Platform();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (complete) {
                    callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    callback.onCancel(platform, ACTION_SHARE);
                }
            }
        }).start();
    }
}
