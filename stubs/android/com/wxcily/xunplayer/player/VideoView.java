// Stand-in for xunplayer's VideoView: a SurfaceView that reports its surface to the caller's
// SurfaceCallback and sizes itself to the video's aspect ratio. VideoService plays into it.
package com.wxcily.xunplayer.player;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class VideoView extends SurfaceView {

    private SurfaceHolder.Callback holderCallback;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(Activity activity, final SurfaceCallback callback, boolean hardwareDecoder) {
        if (holderCallback != null) {
            getHolder().removeCallback(holderCallback);
        }
        holderCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                callback.onSurfaceCreated(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                callback.onSurfaceChanged(holder, format, width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                callback.onSurfaceDestroyed(holder);
            }
        };
        getHolder().addCallback(holderCallback);
    }

    /** Fits the view inside width x height keeping the aspect ratio (none known: fills it). */
    public void setVideoLayout(int width, int height, float aspectRatio) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        if (aspectRatio > 0 && height > 0) {
            if ((float) width / height > aspectRatio) {
                width = (int) (height * aspectRatio);
            } else {
                height = (int) (width / aspectRatio);
            }
        }
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public interface SurfaceCallback {
        void onSurfaceCreated(SurfaceHolder holder);

        void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void onSurfaceDestroyed(SurfaceHolder holder);
    }
}
