package com.obnevio.task.task.nlp;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The day of "今早", "今晚", "明早", "明晨", "明晚" (today or tomorrow); {@link DayPartRule} reads the part of the day. */
public class TimeOfDayRule implements TimeRule {

    private static final Pattern DAY = Pattern.compile("([今明])[早晨晚]");

    @Override
    public ParseToken apply(ParseState state, String text) {
        Matcher m = DAY.matcher(text);
        if (!m.find()) {
            return ParseToken.skip();
        }
        int[] date = state.todayPlus(Calendar.DAY_OF_MONTH, "明".equals(m.group(1)) ? 1 : 0);
        return ParseToken.date(date[0], date[1], date[2]);
    }
}
