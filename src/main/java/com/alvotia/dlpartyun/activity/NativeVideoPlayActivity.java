/*
 * Plays one local video file named by the extras. Two events arrive independently and in either
 * order: the VideoService binding and the creation of the VideoView's surface. Each one calls
 * openVideo, which opens the file only once both are present. A successful open starts playback.
 * The button toggles between start and stop and refreshes its icon from isPlaying. onDestroy
 * releases the service before unbinding it.
 */
package com.alvotia.dlpartyun.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.wxcily.xunplayer.player.VideoService;
import com.wxcily.xunplayer.player.VideoView;

/**
 * 播放离线缓存视频（extras: vedioName, vedioSize, vedioUri）
 */
public class NativeVideoPlayActivity extends BaseActivity implements VideoView.SurfaceCallback, VideoService.PlayerListener {

    private VideoView videoView;
    private ImageView playButton;
    private VideoService videoService;
    private boolean surfaceCreated = false;
    private String vedioName = "", vedioUri = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_video_play);
        Bundle bundle = getIntent().getExtras();
        // The extras must be present, and "vedioSize" must be a decimal byte count such as "2048";
        // otherwise parseLong throws.
        vedioName = bundle.getString("vedioName");
        vedioUri = bundle.getString("vedioUri");
        ((TextView) findViewById(R.id.public_topTv)).setText(vedioName);
        ((TextView) findViewById(R.id.native_video_size)).setText(
                Formatter.formatFileSize(this, Long.parseLong(bundle.getString("vedioSize"))));
        videoView = (VideoView) findViewById(R.id.native_video_view);
        videoView.initialize(this, this, false);
        playButton = (ImageView) findViewById(R.id.native_video_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that come before the service connects do nothing.
                if (videoService == null) {
                    return;
                }
                if (videoService.isPlaying()) {
                    videoService.stop();
                } else {
                    videoService.start();
                }
                showPlayState();
            }
        });
        // BIND_AUTO_CREATE creates the service if needed. The binder arrives later in
        // onServiceConnected.
        bindService(new Intent(this, VideoService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            videoService = ((VideoService.LocalBinder) service).getService();
            openVideo();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            videoService = null;
        }
    };

    /** 服务已连接且画面已创建时打开本地文件 **/
    private void openVideo() {
        // Whichever of the two callbacks comes second passes this check and opens the file.
        if (videoService != null && surfaceCreated) {
            // The listener and the display are set before initialize, so the open callbacks and
            // the frames reach this screen.
            videoService.setPlayerListener(this);
            videoService.setDisplay(videoView.getHolder());
            videoService.initialize(this, new String[]{vedioUri}, 0, false, true, vedioName);
        }
    }

    private void showPlayState() {
        // Shows the pause icon only while the service exists and reports playing; in every other
        // case it shows the play icon.
        playButton.setImageResource(videoService != null && videoService.isPlaying()
                ? R.drawable.player_btn_player_pause : R.drawable.player_btn_player_play);
    }

    public void finishActivity(View view) {
        finishactivity();
    }

    @Override
    protected void onDestroy() {
        if (videoService != null) {
            videoService.release();
            videoService.releaseContext();
        }
        // Unbinds after the release, since the release calls need the bound service.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        surfaceCreated = true;
        openVideo();
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        // A surface created again later calls openVideo again, which re-initializes the player
        // with the same file.
        surfaceCreated = false;
    }

    @Override
    public void onOpenSuccess() {
        // Playback starts by itself once the open succeeds, without a tap on the button.
        videoService.start();
        showPlayState();
    }

    @Override
    public void onOpenFailed() {
        showToast("播放失败");
    }

    @Override
    public void onPlaybackComplete() {
        // When playback ends, isPlaying turns false, so the icon goes back to play.
        showPlayState();
    }

    @Override
    public void onOpenStart() {
    }

    @Override
    public void onHWRenderFailed() {
    }

    @Override
    public void onBufferStart() {
    }

    @Override
    public void onBufferUpdate(int percent) {
    }

    @Override
    public void onBufferComplete() {
    }

    @Override
    public void onDownloadRateChanged(int kbPerSec) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onNetWorkError() {
    }
}
