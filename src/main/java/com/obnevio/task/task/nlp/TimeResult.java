package com.obnevio.task.task.nlp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One time expression found by {@link TimeNlpParser}: the phrases of the input it was read from, in order, and the
 * resolved point in time as six units (year, month 1-12, day, hour, minute, second; -1 where the text gave none and
 * nothing could be inferred). A result without a clock part (no hour, minute or second) is a date alone.
 */
public class TimeResult {
    public static final int UNIT_COUNT = 6;

    private final List<String> timeTexts;
    private final int[] timeUnits;
    private final boolean withoutTime;

    public TimeResult(List<String> timeTexts, int[] timeUnits, boolean withoutTime) {
        if (timeUnits == null || timeUnits.length != UNIT_COUNT) {
            throw new IllegalArgumentException("timeUnits must hold " + UNIT_COUNT + " units");
        }
        this.timeTexts = Collections.unmodifiableList(new ArrayList<>(timeTexts));
        this.timeUnits = timeUnits.clone();
        this.withoutTime = withoutTime;
    }

    /** A result whose date-only flag follows the units: no hour, minute or second set means no time of day. */
    public TimeResult(List<String> timeTexts, int[] timeUnits) {
        this(timeTexts, timeUnits, timeUnits[3] < 0 && timeUnits[4] < 0 && timeUnits[5] < 0);
    }

    /** The phrases of the input this result was read from, left to right. */
    public List<String> getTimeTexts() {
        return timeTexts;
    }

    /** True when the text named a date but no time of day. */
    public boolean isWithoutTime() {
        return withoutTime;
    }

    /** Year, month (1-12), day, hour, minute, second; -1 for a unit not given. A copy. */
    public int[] getTimeUnits() {
        return timeUnits.clone();
    }

    @Override
    public String toString() {
        return "TimeResult" + timeTexts + Arrays.toString(timeUnits) + (withoutTime ? " date only" : "");
    }
}
