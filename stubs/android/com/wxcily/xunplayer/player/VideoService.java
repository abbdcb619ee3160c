// Stand-in for xunplayer's VideoService (the player is not rebuilt): a bound Service that plays
// the first path with android.media.MediaPlayer into the holder given by setDisplay and reports
// to the PlayerListener (open, buffered percentage, seek, completion). Buffer size, quality and
// deinterlace settings have no effect; MediaPlayer's own buffering pauses are not reported. With
// offline on, a video played from the network is also saved to dlpartyun/Cache/VIDEO as
// "V<title>.mp4" (the offline list drops the first character and the extension); played again
// under another title, the saved file takes the new one.
package com.wxcily.xunplayer.player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceHolder;

import com.wxcily.xunplayer.player.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoService extends Service {

    private final IBinder binder = new LocalBinder();
    private MediaPlayer player;
    private SurfaceHolder display;
    private PlayerListener listener;
    private boolean prepared;
    private int bufferProgress;
    private long startPosition;
    /** Each saved video's address and its file in the offline folder. */
    private final Map<String, File> saved = new ConcurrentHashMap<>();

    public class LocalBinder extends Binder {
        public VideoService getService() {
            return VideoService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    public boolean isInitialized() {
        return player != null;
    }

    public void initialize(Context context, String[] paths, long startPosition, boolean hardwareDecoder,
                           boolean offline, String title) {
        release();
        this.startPosition = startPosition;
        bufferProgress = 0;
        player = new MediaPlayer();
        Events events = new Events();
        player.setOnPreparedListener(events);
        player.setOnErrorListener(events);
        player.setOnCompletionListener(events);
        player.setOnBufferingUpdateListener(events);
        player.setOnSeekCompleteListener(events);
        if (listener != null) {
            listener.onOpenStart();
        }
        if (offline && paths[0].startsWith("http")) {
            File file = new File(StorageUtils.getOwnCacheDirectory(context, "dlpartyun/Cache/VIDEO"), "V" + title + ".mp4");
            File before = saved.put(paths[0], file);
            if (before == null || !before.renameTo(file)) {
                save(paths[0], file);
            }
        }
        try {
            player.setDataSource(paths[0]);
            if (display != null) {
                player.setDisplay(display);
            }
            player.prepareAsync();
        } catch (Exception e) {
            if (listener != null) {
                listener.onOpenFailed();
            }
        }
    }

    public void start() {
        if (prepared) {
            player.start();
        }
    }

    /** Pauses; start() goes on from here. */
    public void stop() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void seekTo(long position) {
        if (prepared) {
            player.seekTo((int) position);
        }
    }

    public float getBufferProgress() {
        return bufferProgress;
    }

    public void setBuffer(int bytes) {
    }

    public void setVideoQuality(int quality) {
    }

    public void setDeinterlace(boolean deinterlace) {
    }

    public void setVolume(float left, float right) {
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    public float getVideoAspectRatio() {
        return prepared && player.getVideoHeight() > 0 ? (float) player.getVideoWidth() / player.getVideoHeight() : 0f;
    }

    public void release() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Drops the listener and display of the activity that is going away. */
    public void releaseContext() {
        listener = null;
        display = null;
    }

    /**
     * Downloads url in the background through a ".part" file of its own, then names it as saved says
     * at that time; a file already there stays.
     */
    private void save(final String url, final File file) {
        if (file.exists()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    part.delete();
                    return;
                }
                part.renameTo(saved.get(url));
            }
        }).start();
    }

    /** Forwards MediaPlayer events to the PlayerListener. */
    private class Events implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnSeekCompleteListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            prepared = true;
            if (startPosition > 0) {
                mp.seekTo((int) startPosition);
            }
            if (listener != null) {
                listener.onOpenSuccess();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (listener != null) {
                listener.onOpenFailed();
            }
            return true;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (listener != null) {
                listener.onPlaybackComplete();
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferProgress = percent;
            if (listener != null) {
                listener.onBufferUpdate(percent);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (listener != null) {
                listener.onSeekComplete();
            }
        }
    }

    public interface PlayerListener {
        void onOpenStart();
        void onOpenSuccess();
        void onOpenFailed();
        void onHWRenderFailed();
        void onBufferStart();
        void onBufferUpdate(int percent);
        void onBufferComplete();
        void onDownloadRateChanged(int kbPerSec);
        void onVideoSizeChanged(int width, int height);
        void onSeekComplete();
        void onPlaybackComplete();
        void onNetWorkError();
    }
}
