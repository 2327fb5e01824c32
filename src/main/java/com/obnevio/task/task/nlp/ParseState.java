package com.obnevio.task.task.nlp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * What {@link TimeNlpParser} has read of one input: the reference time ("now", given as yyyy-MM-dd-HH-mm-ss), the
 * units and part of day of the expression being read (pending) with the fragments they came from, and the
 * expressions finished so far. Finishing an expression fills what the text left out: units above the first one
 * given come from now (a time alone is today's), a part of the day turns a 12-hour clock into a 24-hour one (or
 * gives its usual hour when no clock is given), and, when preferFuture, a point that would lie before now moves on
 * by one of the next larger unit ("3点" said at 5pm is tomorrow's 3 o'clock, "5日" after the 5th is next month's).
 */
public class ParseState {

    public static final int DAY_PART_NIGHT = 0;
    public static final int DAY_PART_EARLY_MORNING = 1;
    public static final int DAY_PART_MORNING = 2;
    public static final int DAY_PART_NOON = 3;
    public static final int DAY_PART_AFTERNOON = 4;
    public static final int DAY_PART_EVENING = 5;
    public static final int DAY_PART_NIGHTTIME = 6;
    /** The hour a part of the day stands for when no clock time is given, by DAY_PART_ code. */
    private static final int[] DAY_PART_HOURS = {1, 8, 9, 12, 15, 18, 20};

    private final int[] now;
    private final boolean preferFuture;
    private final int[] pending = newUnits();
    private int pendingDayPart = -1;
    private final List<String> pendingTexts = new ArrayList<>();
    private final List<TimeResult> results = new ArrayList<>();

    /**
     * @param now          the reference time as yyyy-MM-dd-HH-mm-ss
     * @param preferFuture whether an expression that leaves its larger units open is read as the next such point
     *                     rather than a past one; null means yes
     */
    public ParseState(String now, Boolean preferFuture) {
        String[] parts = now.split("-");
        if (parts.length != TimeResult.UNIT_COUNT) {
            throw new IllegalArgumentException("now must be yyyy-MM-dd-HH-mm-ss: " + now);
        }
        this.now = new int[TimeResult.UNIT_COUNT];
        for (int i = 0; i < parts.length; i++) {
            this.now[i] = Integer.parseInt(parts[i]);
        }
        this.preferFuture = preferFuture == null || preferFuture;
    }

    private static int[] newUnits() {
        int[] units = new int[TimeResult.UNIT_COUNT];
        Arrays.fill(units, -1);
        return units;
    }

    /** The reference time's units (a copy). */
    public int[] getNow() {
        return now.clone();
    }

    /** Unit i of the expression being read, or of now when the expression has not given it. */
    public int pendingOrNow(int i) {
        return pending[i] >= 0 ? pending[i] : now[i];
    }

    /** The date amount units of field (a Calendar field) from today (negative: before), as {year, month, day}. */
    public int[] todayPlus(int field, int amount) {
        Calendar c = calendarOf(now[0], now[1], now[2]);
        c.add(field, amount);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    static Calendar calendarOf(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    /** The types that end an expression: the clock time. */
    public boolean isFinalType(int type) {
        return type == ParseToken.TIME;
    }

    /** Keeps a part (date units or a part of the day) read from text; a unit given again by another fragment starts a new expression. */
    public void applyPart(int type, String text, Object value) {
        if (type == ParseToken.DAY_PART) {
            if (pendingDayPart >= 0 && !isCurrentText(text)) {
                flushPending();
            }
            pendingDayPart = (Integer) value;
        } else {
            int[] units = (int[]) value;
            if (!isCurrentText(text)) {
                for (int i = 0; i < units.length; i++) {
                    if (units[i] >= 0 && pending[i] >= 0) {
                        flushPending();
                        break;
                    }
                }
            }
            merge(units);
        }
        addText(text);
    }

    /** Ends the expression with the token (a clock time or a closing date) and keeps it as a result. */
    public void commit(ParseToken token) {
        if (token.value instanceof int[]) {
            merge((int[]) token.value);
        }
        addText(token.text);
        flushPending();
    }

    public boolean hasPending() {
        return pendingDayPart >= 0 || anySet(pending);
    }

    /** Keeps the expression read so far as a result and starts a new one. */
    public void flushPending() {
        if (pendingDayPart >= 0 || anySet(pending)) {
            results.add(new TimeResult(pendingTexts, resolve(pending.clone(), pendingDayPart)));
        }
        Arrays.fill(pending, -1);
        pendingDayPart = -1;
        pendingTexts.clear();
    }

    public List<TimeResult> getResults() {
        return new ArrayList<>(results);
    }

    private boolean isCurrentText(String text) {
        return !pendingTexts.isEmpty() && pendingTexts.get(pendingTexts.size() - 1).equals(text);
    }

    private void addText(String text) {
        if (text != null && !isCurrentText(text)) {
            pendingTexts.add(text);
        }
    }

    private void merge(int[] units) {
        for (int i = 0; i < units.length; i++) {
            if (units[i] >= 0) {
                pending[i] = units[i];
            }
        }
    }

    private static boolean anySet(int[] units) {
        for (int unit : units) {
            if (unit >= 0) {
                return true;
            }
        }
        return false;
    }

    private int[] resolve(int[] r, int dayPart) {
        if (dayPart >= 0) {
            if (r[3] < 0) {
                r[3] = DAY_PART_HOURS[dayPart];
            } else {
                r[3] = toDayHour(r[3], dayPart);
            }
        }
        if (r[3] >= 0) {
            if (r[4] < 0) {
                r[4] = 0;
            }
            if (r[5] < 0) {
                r[5] = 0;
            }
        }
        int first = 0;
        while (first < r.length && r[first] < 0) {
            first++;
        }
        // Units above the first given one, and date units left open between given ones, are now's.
        int lastDate = r[2] >= 0 ? 2 : r[1] >= 0 ? 1 : r[0] >= 0 ? 0 : (r[3] >= 0 ? 2 : -1);
        for (int i = 0; i <= lastDate; i++) {
            if (r[i] < 0) {
                r[i] = now[i];
            }
        }
        if (preferFuture && first > 0 && first < r.length && isBeforeNow(r)) {
            boolean noDay = r[2] < 0;
            Calendar c = calendarOf(r[0], r[1], noDay ? 1 : r[2]);
            int field = first == 1 ? Calendar.YEAR : first == 2 ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
            c.add(field, 1);
            r[0] = c.get(Calendar.YEAR);
            r[1] = c.get(Calendar.MONTH) + 1;
            r[2] = noDay ? -1 : c.get(Calendar.DAY_OF_MONTH);
        }
        return r;
    }

    /** Whether the point lies before now, comparing only the units it gives. */
    private boolean isBeforeNow(int[] r) {
        for (int i = 0; i < r.length; i++) {
            if (r[i] < 0) {
                return false;
            }
            if (r[i] != now[i]) {
                return r[i] < now[i];
            }
        }
        return false;
    }

    /** A 12-hour clock hour read with its part of the day, as the hour of the day (24: midnight that ends the day). */
    private static int toDayHour(int hour, int dayPart) {
        switch (dayPart) {
            case DAY_PART_NIGHT:
                return hour == 12 ? 0 : hour;
            case DAY_PART_NOON:
                return hour <= 3 ? hour + 12 : hour;
            case DAY_PART_AFTERNOON:
            case DAY_PART_EVENING:
                return hour < 12 ? hour + 12 : hour;
            case DAY_PART_NIGHTTIME:
                if (hour == 12) {
                    return 24;
                }
                return hour < 12 && hour >= 5 ? hour + 12 : hour;
            default:
                return hour;
        }
    }
}
