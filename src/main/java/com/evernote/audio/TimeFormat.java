package com.evernote.audio;

import java.util.Locale;

/**
 * How a recording time given in seconds is shown: WITH_HOURS as hours, minutes and seconds
 * ("01:02:03"), MINUTES_ON_TWO_DIGITS as minutes and seconds only ("62:03"; the hours are
 * counted into the minutes). A negative time (the time remaining, as the audio player shows it)
 * gets a leading minus: "-01:00".
 */
public enum TimeFormat {
    WITH_HOURS,
    MINUTES_ON_TWO_DIGITS;

    /**
     * The format the times of a track this many seconds long need: hours from one hour on.
     */
    public static TimeFormat of(int durationSeconds) {
        return durationSeconds >= 3600 ? WITH_HOURS : MINUTES_ON_TWO_DIGITS;
    }

    public String getTimeString(int seconds) {
        String sign = seconds < 0 ? "-" : "";
        int s = Math.abs(seconds);
        if (this == WITH_HOURS) {
            return sign + String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
        }
        return sign + String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
