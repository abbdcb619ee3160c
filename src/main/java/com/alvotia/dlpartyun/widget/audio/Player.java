/*
 * Wraps an Android MediaPlayer for streaming audio and keeps a SeekBar and two time labels in step
 * with playback. A Timer asks the Handler once a second to refresh the views. playUrl resets the
 * player and prepares it asynchronously, and onPrepared starts playback. Buffering, error, seek
 * and completion events are passed on to the PlayerListener. stop releases the player and cancels
 * the timer, after which this instance cannot play again.
 */
package com.alvotia.dlpartyun.widget.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wxcily.xunplayer.player.utils.NetworkUtil;
import com.wxcily.xunplayer.player.utils.StringUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Player implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {
    public MediaPlayer mediaPlayer;// 媒体播放器

    private SeekBar seekBar;// 进度条控件

    private Timer mTimer = new Timer();// 计时器

    private TextView currentTime, totalTime;

    private Context context;

    private PlayerListener playerlistener;

    // 初始化播放器
    public Player(Context context, PlayerListener playerlistener,
                  SeekBar seekBar, TextView currentTime, TextView totalTime) {
        // Must run on a thread with a Looper, because the handler field is created with new
        // Handler() while fields are initialised. Field initialisation runs before this body,
        // which is also why timerTask already exists when it is scheduled below.
        super();
        // 初始化seekbar
        this.seekBar = seekBar;
        this.currentTime = currentTime;
        this.totalTime = totalTime;
        this.context = context;
        this.playerlistener = playerlistener;
        try {
            mediaPlayer = new MediaPlayer();

            // 设置Player为媒体播放器的监听者
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(Player.this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 开启计时器，每隔一秒把音乐进度和时长传送到seekbar
        mTimer.schedule(timerTask, 0, 1000);
    }

    // 播放
    public void play() {
        mediaPlayer.start();
    }

    // 播放指定路径文件
    public void playUrl(String url) {
        try {
            // reset puts the player back in the idle state, so setDataSource is allowed even if a
            // track is already loaded. prepareAsync returns at once, and onPrepared or onError
            // follows later.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();// 准备
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // playUrl may run on a worker thread; the listener updates views, so it is told on
            // the main thread, unless the player was stopped in the meantime.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerlistener != null && mediaPlayer != null) {
                        playerlistener.onOpenFailed();
                    }
                }
            });
        }
    }

    // 暂停
    public void pause() {
        mediaPlayer.pause();
    }

    // 停止
    public void stop() {
        // stop can throw IllegalStateException in states where stopping is not allowed, e.g.
        // before preparation; it is caught so release still runs. A cancelled Timer cannot be
        // rescheduled, so this Player is finished afterwards.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mTimer.cancel();
            mediaPlayer = null;
        }

    }

    // 每一秒触发一次
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer's thread. Copying the field to a local means a concurrent stop
            // cannot null it between the check and the calls. A call on a released player throws
            // IllegalStateException, which just ends this tick.
            MediaPlayer mp = mediaPlayer;
            if (mp == null)
                return;
            try {
                // Skips updates while the user holds the SeekBar, so the thumb is not moved during
                // a drag.
                if (mp.isPlaying() && seekBar.isPressed() == false) {
                    handler.sendEmptyMessage(0); // 发送消息
                }
            } catch (IllegalStateException e) {
                return;
            }
        }
    };

    // 当前进度
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are handled on the thread that created this Player, so the views are
            // updated there.
            if (mediaPlayer != null) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();

                // Skips the update while the duration is unknown or zero, which also avoids
                // dividing by zero.
                if (duration > 0) {
                    // 计算进度（获取进度条最大刻度*当前音乐播放位置 / 当前音乐时长）
                    long pos = seekBar.getMax() * position / duration;
                    // E.g. max 100, position 30000 ms and duration 120000 ms give 25.
                    seekBar.setProgress((int) pos);// 设置进度

                    currentTime.setText(StringUtils.generateTime(position));
                    totalTime.setText(StringUtils.generateTime(duration));
                }
            }
        }
    };

    /* 当网络文件prepare完成的时候开始播放并通知监听者 */
    @Override
    public void onPrepared(MediaPlayer mp) {// 通过onPrepared播放
        // Starting here means that calling playUrl alone is enough to begin playback.
        mp.start();
        playerlistener.onOpenSuccess();
        Log.e("mediaPlayer", "onPrepared");
    }

    /* 当播放结束时候调用 */
    @Override
    public void onCompletion(MediaPlayer mp) {

        if (playerlistener != null) {
            playerlistener.onPlaybackComplete();
        }

        Log.e("mediaPlayer", "onCompletion");
    }

    /* 当缓冲更新时调用 */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // 设置二级进度缓冲进度
        seekBar.setSecondaryProgress(percent);
        // percent (0 to 100) is set directly as the secondary progress; the played position
        // computed below is only logged.
        int duration = mediaPlayer.getDuration();
        if (duration > 0) {
            long pos = seekBar.getMax() * mediaPlayer.getCurrentPosition() / duration;
            Log.e(pos + "% play", percent + " buffer");
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playerlistener.onOpenFailed();
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // afterwards.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        playerlistener.onSeekComplete();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        // Network state is checked first. While offline, every info event is reported as
        // onNetWorkError; buffering start and end are passed on only when online.
        boolean b = NetworkUtil.isAvailable(context);
        if (b) {

            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    playerlistener.onBufferStart();
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    playerlistener.onBufferComplete();
                    break;
                default:
                    break;
            }

        } else {
            playerlistener.onNetWorkError();
        }

        return true;
    }

    /**
     * Receives open, buffering, seek, completion and network events from this Player.
     */
    public interface PlayerListener {
        void onOpenStart();

        void onOpenFailed();

        void onOpenSuccess();

        void onNetWorkError();

        void onHWRenderFailed();

        void onBufferStart();

        void onBufferComplete();

        void onSeekComplete();

        void onPlaybackComplete();
    }

}
