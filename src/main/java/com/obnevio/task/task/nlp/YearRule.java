package com.obnevio.task.task.nlp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The year: "2024年", "24年", "2024-3-5", or one named from now ("今年", "明年", "去年", "前年", "大后年", ...). */
public class YearRule implements TimeRule {

    private static final Pattern ABSOLUTE = Pattern.compile("(?<!\\d)(\\d{2,4})年(?![以之]?[前后])");
    private static final Pattern RELATIVE = Pattern.compile("(?<!\\d)(今|明|去|大*前|大*后)[年岁]");

    @Override
    public ParseToken apply(ParseState state, String text) {
        Matcher m = ABSOLUTE.matcher(text);
        if (m.find()) {
            return ParseToken.date(TextNormalizer.fullYear(Integer.parseInt(m.group(1))), -1, -1);
        }
        int[] numeric = TextNormalizer.numericDate(text);
        if (numeric != null && numeric[0] >= 0) {
            return ParseToken.date(numeric[0], -1, -1);
        }
        m = RELATIVE.matcher(text);
        if (m.find()) {
            return ParseToken.date(state.getNow()[0] + offset(m.group(1)), -1, -1);
        }
        return ParseToken.skip();
    }

    /** 今 0, 明 +1, 去 -1, 前 -2 and one more for each 大, 后 +2 and one more for each 大. */
    private static int offset(String word) {
        switch (word) {
            case "今": return 0;
            case "明": return 1;
            case "去": return -1;
            default:
                int more = word.length() - 1;
                return word.endsWith("前") ? -2 - more : 2 + more;
        }
    }
}
