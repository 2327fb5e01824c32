package com.obnevio.task.task.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The part of the day: 凌晨, 早上/早晨 (and the 早/晨 of 今早, 明晨), 上午, 中午, 下午, 傍晚, 晚上 (and the 晚 of 今晚).
 * It sets the 12-hour clock of the expression, or its hour when no clock time is given.
 */
public class DayPartRule implements TimeRule {

    private static final Pattern PART = Pattern.compile("凌晨|早[上晨]|上午|中午|下午|傍晚|晚上|(?<=[今明])[早晨晚]");

    @Override
    public ParseToken apply(ParseState state, String text) {
        Matcher m = PART.matcher(text);
        if (!m.find()) {
            return ParseToken.skip();
        }
        return new ParseToken(ParseToken.DAY_PART, code(m.group()));
    }

    private static int code(String word) {
        switch (word) {
            case "凌晨": return ParseState.DAY_PART_NIGHT;
            case "上午": return ParseState.DAY_PART_MORNING;
            case "中午": return ParseState.DAY_PART_NOON;
            case "下午": return ParseState.DAY_PART_AFTERNOON;
            case "傍晚": return ParseState.DAY_PART_EVENING;
            case "晚上":
            case "晚":
                return ParseState.DAY_PART_NIGHTTIME;
            default:
                return ParseState.DAY_PART_EARLY_MORNING;
        }
    }
}
