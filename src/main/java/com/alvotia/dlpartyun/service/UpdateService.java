/*
 * Each start runs one download on a new thread and reports through a single notification with id
 * Constants.NOTIFYID. A second start made while a download is running replaces builder and
 * notificationManager, which the first thread also reads. The file is written to update.apk in a
 * cache directory, and the install screen is opened from it. stopSelf(startId) is called at the
 * end whether the download succeeds or fails.
 */
package com.alvotia.dlpartyun.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk（extras: titleId 应用名, appurl 下载地址），通知栏显示进度，下载完成后打开安装界面
 */
public class UpdateService extends Service {

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String title = intent == null ? null : intent.getStringExtra("titleId");
        final String appurl = intent == null ? null : intent.getStringExtra("appurl");
        // A missing intent or URL ends this start at once; START_NOT_STICKY means the system won't
        // restart the service with a null intent after killing it.
        if (appurl == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26 on, and a notification posted there to an
        // unknown channel is not shown; creating the same channel id again is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel("update", "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(this, "update").setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title == null ? getString(R.string.app_name) : title).setContentText("正在下载...");
        notificationManager.notify(Constants.NOTIFYID, builder.build());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File apk = download(appurl);
                if (apk != null) {
                    builder.setContentText("下载完成");
                    notificationManager.notify(Constants.NOTIFYID, builder.build());
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } else {
                    builder.setContentText("下载失败");
                    notificationManager.notify(Constants.NOTIFYID, builder.build());
                }
                // Passing this start's id means the service stops only if no newer start has
                // arrived in the meantime.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private File download(String appurl) {
        // Falls back to the internal cache when external storage is unavailable; the name is
        // fixed, so each download overwrites the previous file.
        File apk = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "update.apk");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(appurl).openConnection();
            // getContentLength is -1 when the server sends no length, and the progress code then
            // shows an indeterminate bar.
            int total = connection.getContentLength();
            in = connection.getInputStream();
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int done = 0, n, lastPercent = -1;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // The long product avoids int overflow beyond about 21 MB: done = 30,000,000 would
                // give 3,000,000,000 before dividing. For example, 4,000,000 of 8,000,000 bytes
                // gives 50.
                int percent = total > 0 ? (int) ((long) done * 100 / total) : 0;
                // A notification is posted only when percent reaches a new multiple of 10, so at
                // most 11 times; when the total is unknown percent stays 0 and is posted once.
                if (percent != lastPercent && percent % 10 == 0) {
                    lastPercent = percent;
                    // With total <= 0 the bar is indeterminate and the text stays at 0%.
                    builder.setProgress(100, percent, total <= 0).setContentText("正在下载..." + percent + "%");
                    notificationManager.notify(Constants.NOTIFYID, builder.build());
                }
            }
            out.close();
            in.close();
            connection.disconnect();
            // Clearing the progress removes the bar before the caller posts the finish text.
            builder.setProgress(0, 0, false);
            return apk;
        } catch (Exception e) {
            // Any failure, including a bad URL or an HTTP error status that makes getInputStream
            // throw, gives null, which the caller shows as a failed download.
            return null;
        } finally {
            // After a normal return these calls close and disconnect a second time, which has no
            // further effect.
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            if (connection != null) connection.disconnect();
        }
    }
}
