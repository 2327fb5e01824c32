package com.obnevio.task.task.nlp;

/**
 * What a {@link TimeRule} read from a fragment. type says what it is:
 * <ul>
 * <li>a bit set of {@link #YEAR}, {@link #MONTH}, {@link #DAY}: date units, in value (an int[6] of year, month,
 * day, hour, minute, second; -1 where not given), kept as parts of the expression being read;</li>
 * <li>{@link #DAY_PART}: a part of the day (value an Integer, one of ParseState's DAY_PART_ codes), kept too;</li>
 * <li>{@link #TIME}: the clock time (value's hour, minute, second), which ends the expression;</li>
 * <li>{@link #COMMIT}: a date that ends the expression (a month's end), in value;</li>
 * <li>{@link #SKIP}: nothing of this rule's kind; {@link #STOP}: the fragment is no valid time, drop it.</li>
 * </ul>
 * text is the raw fragment the token was read from (the parser sets it).
 */
public class ParseToken {

    public static final int YEAR = 1;
    public static final int MONTH = 1 << 1;
    public static final int DAY = 1 << 2;
    public static final int DAY_PART = 1 << 6;
    public static final int TIME = 1 << 7;
    public static final int SKIP = 16384;
    public static final int STOP = 32768;
    public static final int COMMIT = 65536;

    public String text;
    public final int type;
    public final Object value;

    public ParseToken(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public static ParseToken skip() {
        return new ParseToken(SKIP, null);
    }

    public static ParseToken stop() {
        return new ParseToken(STOP, null);
    }

    /** Date units (year, month, day; -1 for one not given) as a part; the type names the units given. */
    public static ParseToken date(int year, int month, int day) {
        int type = (year >= 0 ? YEAR : 0) | (month >= 0 ? MONTH : 0) | (day >= 0 ? DAY : 0);
        return type == 0 ? skip() : new ParseToken(type, new int[]{year, month, day, -1, -1, -1});
    }

    /** A clock time (minute and second -1 when not given), which ends the expression. */
    public static ParseToken time(int hour, int minute, int second) {
        return new ParseToken(TIME, new int[]{-1, -1, -1, hour, minute, second});
    }
}
