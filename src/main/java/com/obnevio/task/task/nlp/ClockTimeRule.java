package com.obnevio.task.task.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A clock time in digits: "15:30", "15:30:20". It ends the expression; one out of range makes the fragment no time. */
public class ClockTimeRule implements TimeRule {

    private static final Pattern CLOCK = Pattern.compile("(?<!\\d)(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?");

    @Override
    public ParseToken apply(ParseState state, String text) {
        Matcher m = CLOCK.matcher(text);
        if (!m.find()) {
            return ParseToken.skip();
        }
        int hour = Integer.parseInt(m.group(1));
        int minute = Integer.parseInt(m.group(2));
        int second = m.group(3) == null ? -1 : Integer.parseInt(m.group(3));
        if (hour > 24 || minute > 59 || second > 59) {
            return ParseToken.stop();
        }
        return ParseToken.time(hour, minute, second);
    }
}
