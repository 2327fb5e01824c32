package com.obnevio.task.task.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The month: "3月", "2024-3-5", or one named from now ("这个月", "本月", "下个月", "下下个月", "上个月", ...), which
 * gives its year too. A month outside 1-12 makes the fragment no time.
 */
public class MonthRule implements TimeRule {

    private static final Pattern ABSOLUTE = Pattern.compile("(?<!\\d)(\\d{1,2})月");
    private static final Pattern RELATIVE = Pattern.compile("(下下|下|上上|上|这|本|当前|当)个?月");

    @Override
    public ParseToken apply(ParseState state, String text) {
        Matcher m = ABSOLUTE.matcher(text);
        int month = -1;
        if (m.find()) {
            month = Integer.parseInt(m.group(1));
        } else {
            int[] numeric = TextNormalizer.numericDate(text);
            if (numeric != null) {
                month = numeric[1];
            }
        }
        if (month >= 0) {
            return month >= 1 && month <= 12 ? ParseToken.date(-1, month, -1) : ParseToken.stop();
        }
        m = RELATIVE.matcher(text);
        if (m.find()) {
            int[] date = state.todayPlus(java.util.Calendar.MONTH, offset(m.group(1)));
            return ParseToken.date(date[0], date[1], -1);
        }
        return ParseToken.skip();
    }

    private static int offset(String word) {
        switch (word) {
            case "下下": return 2;
            case "下": return 1;
            case "上上": return -2;
            case "上": return -1;
            default: return 0;
        }
    }
}
