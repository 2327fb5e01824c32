package com.obnevio.task.task.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The day of the month: "5日", "5号", "3-5", "2024/3/5". Not "5日后" (a duration) nor "第5日". A day outside 1-31
 * makes the fragment no time.
 */
public class DayRule implements TimeRule {

    private static final Pattern DAY = Pattern.compile("(?<![\\d第])(\\d{1,2})[日号](?![以之]?[前后])");

    @Override
    public ParseToken apply(ParseState state, String text) {
        Matcher m = DAY.matcher(text);
        int day = -1;
        if (m.find()) {
            day = Integer.parseInt(m.group(1));
        } else {
            int[] numeric = TextNormalizer.numericDate(text);
            if (numeric != null) {
                day = numeric[2];
            }
        }
        if (day < 0) {
            return ParseToken.skip();
        }
        return day >= 1 && day <= 31 ? ParseToken.date(-1, -1, day) : ParseToken.stop();
    }
}
