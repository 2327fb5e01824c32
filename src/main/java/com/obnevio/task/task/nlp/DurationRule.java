package com.obnevio.task.task.nlp;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A span before or after now: "3天后", "3日以前", "2个月后", "1年之后". It records nothing itself (it answers
 * SKIP): it reads the span of the fragment, which {@link RelativeTimeRule}, the next rule, turns into the date.
 */
public class DurationRule implements TimeRule {

    private static final Pattern SPAN = Pattern.compile("(?<!\\d)(\\d+)(年|个月|[天日])[以之]?([前后])");

    private String lastText;
    private int lastField;
    private int lastAmount;

    @Override
    public ParseToken apply(ParseState state, String text) {
        Matcher m = SPAN.matcher(text);
        if (m.find()) {
            int amount = Integer.parseInt(m.group(1));
            lastText = text;
            lastField = "年".equals(m.group(2)) ? Calendar.YEAR
                    : "个月".equals(m.group(2)) ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
            lastAmount = "前".equals(m.group(3)) ? -amount : amount;
        } else {
            lastText = null;
        }
        return ParseToken.skip();
    }

    /** Whether the span of text was read (by the last apply). */
    boolean hasSpan(String text) {
        return lastText != null && lastText.equals(text);
    }

    /** The Calendar field of the span last read. */
    int getField() {
        return lastField;
    }

    /** The span last read, in units of its field; negative before now. */
    int getAmount() {
        return lastAmount;
    }
}
