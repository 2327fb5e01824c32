package com.obnevio.task.task.nlp;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A day named from today: 今天/今日, 明天, 后天, 大后天, 昨天, 前天, 大前天 (one more day for each further 大). */
public class SpecialDayRule implements TimeRule {

    private static final Pattern DAY = Pattern.compile("(今|明|昨|大*后|大*前)[日天]");

    @Override
    public ParseToken apply(ParseState state, String text) {
        Matcher m = DAY.matcher(text);
        if (!m.find()) {
            return ParseToken.skip();
        }
        int[] date = state.todayPlus(Calendar.DAY_OF_MONTH, offset(m.group(1)));
        return ParseToken.date(date[0], date[1], date[2]);
    }

    private static int offset(String word) {
        switch (word) {
            case "今": return 0;
            case "明": return 1;
            case "昨": return -1;
            default:
                int more = word.length() - 1;
                return word.endsWith("前") ? -2 - more : 2 + more;
        }
    }
}
