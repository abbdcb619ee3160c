/*
 * Plays a chat voice message when its icon is tapped, caching the audio file on external storage
 * and downloading it first if needed. onClick either stops whatever is playing or resolves the
 * cache file, then starts an AsyncDownVoice task or calls playVoice directly. The download task's
 * completion feeds into playVoice, which starts MediaPlayer and the icon animation, and
 * stopPlayVoice undoes both. The static isPlaying and currentPlayListener are shared by every
 * instance, so a tap on any voice item can stop the one currently playing.
 */
package com.alvotia.dlpartyun.widget.voice;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hyphenate.easeui.controller.EaseUI;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.widget.utils.DownFileUtils;
import com.alvotia.dlpartyun.widget.utils.Network;
import com.alvotia.dlpartyun.widget.utils.StringUtils;

import java.io.File;
import java.net.URLEncoder;

public class VoiceAsynPlayClickListener implements View.OnClickListener {
    /**
     * Shared by all instances and set only by playVoice and stopPlayVoice, so onClick treats a tap
     * on any item as "stop" while any item is playing.
     */
    public static boolean isPlaying = false;
    /**
     * Points at the instance that last started playback, so a tap on a different item calls
     * stopPlayVoice on the right player and animation.
     */
    public static VoiceAsynPlayClickListener currentPlayListener = null;
    ImageView voiceIconView = null;
    private AnimationDrawable voiceAnimation = null;
    MediaPlayer mediaPlayer = null;
    Activity activity;
    public boolean isNeiPlaying = false;
    /**
     * True while this instance's download task runs; onClick checks it to avoid starting a second
     * download of the same file.
     */
    public boolean isProgressBar = false;
    private BaseAdapter adapter;
    ProgressBar progressBar;
    String savePath = "";
    File saveFileDir = null;
    File saveFile = null;
    String fileUrl = "";
    /**
     * Reused across clicks and cleared before each rebuild, so each rebuilt URL starts empty.
     */
    StringBuffer utlBuffer = new StringBuffer();

    public VoiceAsynPlayClickListener(ImageView v, ProgressBar progress, Activity activity, String fileUrl, BaseAdapter adapter) {
        this.voiceIconView = v;
        this.activity = activity;
        this.fileUrl = fileUrl;
        this.adapter = adapter;
        this.progressBar = progress;
    }

    public void stopPlayVoice() {
        // Assumes showAnimation has already run; voiceAnimation stays null until then.
        voiceAnimation.stop();
        voiceIconView.setImageResource(R.drawable.ease_chatfrom_voice_playing);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        // stop play voice
        isPlaying = false;
        isNeiPlaying = false;
        // Asks the list to rebind its rows so every voice icon is redrawn from the reset state.
        adapter.notifyDataSetChanged();

    }

    public void playVoice(String filePath) {
        // A missing file is ignored without any message.
        if (!(new File(filePath).exists())) {
            return;
        }
        AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // The speaker setting picks both the routing and the stream type: ring stream on the
        // loudspeaker, or voice-call stream through the earpiece in call mode.
        if (EaseUI.getInstance().getSettingsProvider().isSpeakerOpened()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else {
            audioManager.setSpeakerphoneOn(false);//关闭扬声器
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            //把声音设定成Earpiece（听筒）出来，设定为正在通话中
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }

        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            // On natural completion the player is released and nulled before stopPlayVoice, so
            // stopPlayVoice skips its own stop and release.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopPlayVoice(); // stop animation
                }

            });
            isPlaying = true;
            isNeiPlaying = true;
            // Set before start so a later tap, on this or another item, reaches this instance.
            currentPlayListener = this;
            mediaPlayer.start();
            showAnimation();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            audioManager.setMode(AudioManager.MODE_NORMAL);
            // Deleting the cached file means the next tap sees no file and downloads it again
            // instead of retrying a file that would not play.
            new File(filePath).delete();
            Toast.makeText(activity, "播放失败", Toast.LENGTH_LONG).show();
        }
    }

    private void showAnimation() {
        // start the voice animation
        voiceIconView.setImageResource(R.anim.voice_from_icon);
        // The cast assumes the resource set just above inflates to an AnimationDrawable.
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void onClick(View v) {
        // A tap while playing only stops playback; it does not go on to start this item.
        if (isPlaying) {
            currentPlayListener.stopPlayVoice();
        } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = Environment.getExternalStorageDirectory() + "/dlpartyun/Cache/VOICE";
            saveFileDir = new File(savePath);
            if (!saveFileDir.exists()) {
                saveFileDir.mkdirs();
            }
            // rebuild the URL with Chinese path segments percent-encoded
            utlBuffer.delete(0, utlBuffer.length());
            String[] urlss = fileUrl.split("/");
            int count = 0;
            for (int i = 0; i < urlss.length; i++) {
                count++;
                if (StringUtils.isHanZi(urlss[i])) {
                    try {
                        // URLEncoder turns spaces into "+", which a URL path reads literally, so
                        // they are rewritten as "%20".
                        String temUrl = URLEncoder.encode(urlss[i], "utf-8").replace("+", "%20");
                        // count equals i + 1, so every part but the last gets its "/" back and the
                        // rebuilt URL has no trailing slash.
                        if (count < urlss.length) {
                            utlBuffer.append(temUrl + "/");
                        } else {
                            utlBuffer.append(temUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (count < urlss.length) {
                        utlBuffer.append(urlss[i] + "/");
                    } else {
                        utlBuffer.append(urlss[i]);
                    }

                }

            }
            int index = fileUrl.lastIndexOf("/");
            // The cache name comes from the original URL, so Chinese names are stored unencoded.
            String fileName = fileUrl.substring(index + 1, fileUrl.length());
            saveFile = new File(savePath + "/" + fileName);
            if (isProgressBar) {
                Toast.makeText(activity, "正在加载~请稍后~", Toast.LENGTH_LONG).show();
            } else {
                if (!saveFile.exists()) {
                    try {
                        // An empty placeholder is created before downloading; the zero-length
                        // check below treats such a file as not yet downloaded.
                        saveFile.createNewFile();
                        if (Network.isNetworkAvailable(activity)) {
                            AsyncDownVoice asyncDown = new AsyncDownVoice();
                            asyncDown.execute(utlBuffer.toString());
                        } else {
                            Toast.makeText(activity, "请检查您的网络~", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "异常了~", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // A zero-length file means an earlier download never filled it, so it is
                    // fetched again rather than played.
                    if (saveFile.length() == 0) {
                        if (Network.isNetworkAvailable(activity)) {
                            AsyncDownVoice asyncDown = new AsyncDownVoice();
                            asyncDown.execute(utlBuffer.toString());
                        } else {
                            Toast.makeText(activity, "请检查您的网络~", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        playVoice(saveFile.getAbsolutePath());
                    }
                }
            }

        } else {
            Toast.makeText(activity, "抱歉，您的SD卡不可用", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the download off the UI thread and shows the progress bar while it runs; the target is
     * the saveFile picked by the click that started it.
     */
    public class AsyncDownVoice extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            isProgressBar = true;
        }

        @Override
        protected Integer doInBackground(String... params) {
            DownFileUtils downUtils = new DownFileUtils();
            String urlStrs = params[0];
            // The download writes into saveFile; the returned code decides what onPostExecute
            // does.
            int resultCode = downUtils.downFileByPath(urlStrs, saveFile);
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            isProgressBar = false;
            progressBar.setVisibility(View.GONE);
            // Only a code of 1 leads to playback; any other code deletes the partial file so the
            // next tap downloads it again.
            if (result == 1) {
                playVoice(saveFile.getAbsolutePath());
            } else {
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                Toast.makeText(activity, "播放失败", Toast.LENGTH_LONG).show();
            }

        }

    }
}
