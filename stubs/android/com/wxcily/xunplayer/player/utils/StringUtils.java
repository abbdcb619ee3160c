// Stand-in for xunplayer's StringUtils: player time labels and date formatting.
package com.wxcily.xunplayer.player.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    /** Milliseconds as "mm:ss", or "HH:mm:ss" from one hour on. */
    public static String generateTime(long time) {
        long totalSeconds = time / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** Milliseconds as whole minutes and seconds, "mm:ss" (minutes may pass 59). */
    public static String generateMinutesTime(long time) {
        long totalSeconds = time / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /** The clock time now, "HH:mm". */
    public static String currentTimeString() {
        return formatDate(new Date(), "HH:mm");
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
