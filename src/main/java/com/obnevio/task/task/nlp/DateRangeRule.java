package com.obnevio.task.task.nlp;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A day counted within a range: a month's end ("3月底", "3月末", "3月尾", "3月最后1天": its last day, which ends
 * the expression), or the n-th day counted from today ("第1天" today, "第2天" tomorrow).
 */
public class DateRangeRule implements TimeRule {

    private static final Pattern MONTH_END = Pattern.compile("(?<!\\d)(\\d{1,2})月(?:[底末尾]|最后1天)");
    private static final Pattern NTH_DAY = Pattern.compile("第(\\d+)[天日]");

    @Override
    public ParseToken apply(ParseState state, String text) {
        Matcher m = MONTH_END.matcher(text);
        if (m.find()) {
            int month = Integer.parseInt(m.group(1));
            if (month < 1 || month > 12) {
                return ParseToken.stop();
            }
            int year = state.pendingOrNow(0);
            int lastDay = ParseState.calendarOf(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            return new ParseToken(ParseToken.COMMIT, new int[]{-1, month, lastDay, -1, -1, -1});
        }
        m = NTH_DAY.matcher(text);
        if (m.find()) {
            int n = Integer.parseInt(m.group(1));
            if (n < 1) {
                return ParseToken.stop();
            }
            int[] date = state.todayPlus(Calendar.DAY_OF_MONTH, n - 1);
            return ParseToken.date(date[0], date[1], date[2]);
        }
        return ParseToken.skip();
    }
}
