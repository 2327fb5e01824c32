package com.obnevio.task.task.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text clean-up for {@link TimeNlpParser}: the whole input is brought to half-width characters without blanks
 * ({@link #normalize}); each matched fragment also gets its Chinese numerals written as digits and 星期/礼拜 as 周
 * ({@link #normalizeMatch}), so that the rules read "3月5日", "周3", "12点半" whatever the user typed.
 */
public final class TextNormalizer {

    private static final Pattern CHINESE_NUMBER = Pattern.compile("[零〇一二两三四五六七八九十百千]+");
    private static final Pattern NUMERIC_DATE =
            Pattern.compile("(?<!\\d)(?:(\\d{2,4})[-/.])?(\\d{1,2})[-/.](\\d{1,2})(?!\\d)");

    private TextNormalizer() {
    }

    /** Full-width letters, digits and signs to half-width; blanks removed. */
    public static String normalize(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u3000') {
                continue;
            }
            if (c >= '\uFF01' && c <= '\uFF5E') {
                c = (char) (c - 0xFEE0);
            }
            if (!Character.isWhitespace(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** A fragment with 星期/礼拜 as 周 and every run of Chinese numerals as its number in digits. */
    public static String normalizeMatch(String fragment) {
        String text = normalize(fragment).replace("星期", "周").replace("礼拜", "周");
        Matcher m = CHINESE_NUMBER.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, chineseToDigits(m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * "二零二四" (digits one by one) gives "2024"; "十二", "二十三", "一百" (with 十, 百 or 千) give their value.
     */
    static String chineseToDigits(String run) {
        if (run.indexOf('十') < 0 && run.indexOf('百') < 0 && run.indexOf('千') < 0) {
            StringBuilder sb = new StringBuilder(run.length());
            for (int i = 0; i < run.length(); i++) {
                sb.append(digit(run.charAt(i)));
            }
            return sb.toString();
        }
        int total = 0;
        int current = 0;
        for (int i = 0; i < run.length(); i++) {
            char c = run.charAt(i);
            int unit = c == '十' ? 10 : c == '百' ? 100 : c == '千' ? 1000 : 0;
            if (unit == 0) {
                current = digit(c);
            } else {
                total += (current == 0 ? 1 : current) * unit;
                current = 0;
            }
        }
        return String.valueOf(total + current);
    }

    private static int digit(char c) {
        switch (c) {
            case '一': return 1;
            case '二':
            case '两': return 2;
            case '三': return 3;
            case '四': return 4;
            case '五': return 5;
            case '六': return 6;
            case '七': return 7;
            case '八': return 8;
            case '九': return 9;
            default: return 0;
        }
    }

    /**
     * A date written with separators ("2024-3-5", "3/5", "2024.3.5") as {year or -1, month, day}; null when the
     * fragment holds none.
     */
    static int[] numericDate(String text) {
        Matcher m = NUMERIC_DATE.matcher(text);
        if (!m.find()) {
            return null;
        }
        int year = m.group(1) == null ? -1 : fullYear(Integer.parseInt(m.group(1)));
        return new int[]{year, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
    }

    /** A two-digit year is one of this century. */
    static int fullYear(int year) {
        return year < 100 ? 2000 + year : year;
    }
}
