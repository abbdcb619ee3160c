// Stand-in for EaseUI's EaseVoiceRecorderView (hold-to-talk). While the button is held it records
// with MediaRecorder (AMR) into the app's cache folder and shows a hint; on release it calls back
// with the file path and the length in seconds. Sliding up before release cancels the clip.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class EaseVoiceRecorderView extends FrameLayout {

    /**
     * Only this text hint shows while recording in this stub, unlike EaseUI's view, which also
     * shows a microphone image whose picture follows the input volume.
     */
    private final TextView hint;
    private MediaRecorder recorder;
    private File voiceFile;
    private long startTime;

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hint = new TextView(context);
        hint.setTextColor(0xFFFFFFFF);
        hint.setBackgroundColor(0xAA000000);
        hint.setPadding(40, 40, 40, 40);
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(INVISIBLE);
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback recorderCallback) {
        int action = event.getAction();
        boolean cancel = event.getY() < 0;
        if (action == MotionEvent.ACTION_DOWN) {
            v.setPressed(true);
            startRecording();
        } else if (action == MotionEvent.ACTION_MOVE) {
            hint.setText(cancel ? "松开手指，取消发送" : "手指上滑，取消发送");
        } else if (voiceFile != null) {
            v.setPressed(false);
            setVisibility(INVISIBLE);
            int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
            boolean recorded = stopRecording();
            if (action != MotionEvent.ACTION_UP || cancel || !recorded) {
                voiceFile.delete();
            } else if (seconds < 1) {
                voiceFile.delete();
                Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            } else if (recorderCallback != null) {
                recorderCallback.onVoiceRecordComplete(voiceFile.getAbsolutePath(), seconds);
            }
        }
        return true;
    }

    private void startRecording() {
        stopRecording();
        File dir = getContext().getExternalCacheDir();
        voiceFile = new File(dir != null ? dir : getContext().getCacheDir(), "voice" + System.currentTimeMillis() + ".amr");
        hint.setText("手指上滑，取消发送");
        setVisibility(VISIBLE);
        startTime = SystemClock.elapsedRealtime();
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            stopRecording();
            Toast.makeText(getContext(), "录音失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /** Stops and frees the recorder; false when none was running. */
    private boolean stopRecording() {
        if (recorder == null) {
            return false;
        }
        try {
            recorder.stop();
        } catch (Exception ignored) {
            // stopped before any audio arrived
        }
        recorder.release();
        recorder = null;
        return true;
    }

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
}
