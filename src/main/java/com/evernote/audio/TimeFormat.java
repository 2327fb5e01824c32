package com.evernote.audio;

import java.util.Locale;

/**
 * How a recording time given in seconds is shown: WITH_HOURS as hours, minutes and seconds
 * ("01:02:03"), MINUTES_ON_TWO_DIGITS as minutes and seconds only ("62:03"; the hours are
 * counted into the minutes).
 */
public enum TimeFormat {
    WITH_HOURS,
    MINUTES_ON_TWO_DIGITS;

    public String getTimeString(int seconds) {
        int s = seconds;
        if (this == WITH_HOURS) {
            return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
