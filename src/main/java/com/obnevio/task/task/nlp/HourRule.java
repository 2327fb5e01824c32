package com.obnevio.task.task.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A clock time said in words: "3点", "3时", "3点半", "3点1刻", "3点15分", "3点15分20秒", "3点15". It ends the
 * expression. An hour above 24, or a minute or second above 59, makes the fragment no time.
 */
public class HourRule implements TimeRule {

    private static final Pattern HOUR = Pattern.compile(
            "(?<!\\d)(\\d{1,2})[点时](?:(半)|([1-3])刻|(\\d{1,2})分?(?:(\\d{1,2})秒?)?)?");

    @Override
    public ParseToken apply(ParseState state, String text) {
        Matcher m = HOUR.matcher(text);
        if (!m.find()) {
            return ParseToken.skip();
        }
        int hour = Integer.parseInt(m.group(1));
        int minute = -1;
        int second = -1;
        if (m.group(2) != null) {
            minute = 30;
        } else if (m.group(3) != null) {
            minute = 15 * Integer.parseInt(m.group(3));
        } else if (m.group(4) != null) {
            minute = Integer.parseInt(m.group(4));
            if (m.group(5) != null) {
                second = Integer.parseInt(m.group(5));
            }
        }
        if (hour > 24 || minute > 59 || second > 59) {
            return ParseToken.stop();
        }
        return ParseToken.time(hour, minute, second);
    }
}
