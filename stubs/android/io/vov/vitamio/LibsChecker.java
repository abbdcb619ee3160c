// Stand-in for Vitamio's LibsChecker. Playback goes through android.media.MediaPlayer (see the
// xunplayer stand-ins), so there are no native libraries to unpack: always ready.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    public static boolean checkVitamioLibs(Activity context) {
        return true;
    }
}
