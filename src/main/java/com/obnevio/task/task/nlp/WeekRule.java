package com.obnevio.task.task.nlp;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A day named by its week (weeks start on Monday): "周3" (this week's), "下周5", "下下周1", "上周日", "本周末"
 * (Saturday), "下周" (next week's Monday), or "第2个周3" (the second Wednesday of the month given, else of this
 * month).
 */
public class WeekRule implements TimeRule {

    private static final Pattern NTH = Pattern.compile("第(\\d)个?周([1-7日天末])?");
    private static final Pattern RELATIVE = Pattern.compile("(下下|下|上上|上|这|本)?个?周([1-7日天末])?");

    @Override
    public ParseToken apply(ParseState state, String text) {
        Matcher m = NTH.matcher(text);
        if (m.find()) {
            int n = Integer.parseInt(m.group(1));
            int weekday = weekday(m.group(2));
            Calendar c = ParseState.calendarOf(state.pendingOrNow(0), state.pendingOrNow(1), 1);
            int first = isoWeekday(c);
            // The first such weekday of the month, then n-1 weeks on.
            c.add(Calendar.DAY_OF_MONTH, (weekday - first + 7) % 7 + 7 * (n - 1));
            return ParseToken.date(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        }
        m = RELATIVE.matcher(text);
        if (m.find() && (m.group(1) != null || m.group(2) != null)) {
            int[] now = state.getNow();
            Calendar c = ParseState.calendarOf(now[0], now[1], now[2]);
            int days = 7 * offset(m.group(1)) + weekday(m.group(2)) - isoWeekday(c);
            c.add(Calendar.DAY_OF_MONTH, days);
            return ParseToken.date(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        }
        return ParseToken.skip();
    }

    /** Monday 1 to Sunday 7. */
    private static int isoWeekday(Calendar c) {
        int day = c.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /** 1-6 as written, 日/天 Sunday (7), 末 Saturday, none Monday. */
    private static int weekday(String word) {
        if (word == null) {
            return 1;
        }
        switch (word) {
            case "日":
            case "天":
                return 7;
            case "末":
                return 6;
            default:
                return Integer.parseInt(word);
        }
    }

    private static int offset(String word) {
        if (word == null) {
            return 0;
        }
        switch (word) {
            case "下下": return 2;
            case "下": return 1;
            case "上上": return -2;
            case "上": return -1;
            default: return 0;
        }
    }
}
