/*
 * Toggles playback of a local voice recording when its list row is clicked: onClick either stops
 * whatever recording any instance is playing or calls playVoice for this row's file. playVoice
 * chooses speaker or earpiece routing from the EaseUI settings, prepares a MediaPlayer and records
 * itself in the shared static state. stopPlayVoice runs on completion or on a later click; it
 * releases the player, clears that state and refreshes the adapter.
 */
package com.alvotia.dlpartyun.widget.voice;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hyphenate.easeui.controller.EaseUI;
import com.alvotia.dlpartyun.R;

import java.io.File;

/**
 * Plays a recording stored on the device when its row is clicked. VoiceAsynPlayClickListener is
 * its twin for recordings that are downloaded first.
 */
public class VoicePlayClickListener implements View.OnClickListener {
    /**
     * Shared by every instance, so only one recording plays at a time; currentPlayListener is the
     * one that owns the current playback.
     */
    public static boolean isPlaying = false;
    public static VoicePlayClickListener currentPlayListener = null;
    ImageView voiceIconView = null;
    private AnimationDrawable voiceAnimation = null;
    MediaPlayer mediaPlayer = null;
    Activity activity;
    /**
     * Per-instance counterpart of isPlaying: playVoice sets both together and stopPlayVoice clears
     * both together.
     */
    public boolean isNeiPlaying = false;
    private BaseAdapter adapter;
    String filePath = "";

    public VoicePlayClickListener(ImageView v, Activity activity, String filePath, BaseAdapter adapter) {
        this.voiceIconView = v;
        this.activity = activity;
        this.filePath = filePath;
        this.adapter = adapter;
    }

    /**
     * Ends this listener's playback and asks the adapter to rebind its rows, so they redraw with
     * the still icon.
     */
    public void stopPlayVoice() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        voiceIconView.setImageResource(R.drawable.ease_chatfrom_voice_playing);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlaying = false;
        isNeiPlaying = false;
        adapter.notifyDataSetChanged();
    }

    public void playVoice(String filePath) {
        // A missing file is ignored: no player is made and the shared flags stay as they were.
        if (!(new File(filePath).exists())) {
            return;
        }
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // Speaker mode plays on the ring stream; otherwise the voice-call stream routes sound to
        // the earpiece.
        if (EaseUI.getInstance().getSettingsProvider().isSpeakerOpened()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare() runs synchronously, and the flags below are set only after it succeeds, so
            // a file that cannot be read leaves isPlaying false.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing and nulling the player here first means stopPlayVoice finds it
                    // null and does not call stop() or release() on it again.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopPlayVoice();
                }
            });
            isPlaying = true;
            isNeiPlaying = true;
            // Recorded so that a click on any other row's listener stops this playback rather than
            // its own.
            currentPlayListener = this;
            mediaPlayer.start();
            showAnimation();
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Undoes the in-call mode that the earpiece branch may have set, since no playback
            // started.
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    private void showAnimation() {
        // The cast below needs this resource to inflate to an AnimationDrawable; any other
        // drawable type would throw ClassCastException.
        voiceIconView.setImageResource(R.anim.voice_from_icon);
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
    }

    @Override
    public void onClick(View v) {
        // While anything is playing, a click only stops it, as in VoiceAsynPlayClickListener.
        if (isPlaying) {
            currentPlayListener.stopPlayVoice();
        } else {
            playVoice(filePath);
        }
    }
}
