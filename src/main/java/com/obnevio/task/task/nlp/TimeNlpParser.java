/*
 * Finds date and time expressions in free text and turns them into TimeResult values. The
 * constructor registers a fixed, ordered chain of TimeRule objects and compiles one large
 * alternation pattern of date and time fragments. parse strips every 的 and cuts the text into the
 * fragments that pattern matches. It then offers each fragment to the rules in order. A single
 * ParseState, built from the current time, collects the parts the rules return, commits finished
 * results, and is flushed at the end so trailing parts are not lost.
 */
package com.obnevio.task.task.nlp;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeNlpParser {
    private SimpleDateFormat dateFormat;
    private Pattern datePattern;
    /**
     * Order matters: each fragment is offered to the rules front to back, and an earlier rule can
     * end the search before later ones see the fragment.
     */
    private final List<TimeRule> rules = new LinkedList();

    public TimeNlpParser() {
        this.rules.add(new YearRule());
        this.rules.add(new MonthRule());
        this.rules.add(new DayRule());
        this.rules.add(new WeekRule());
        this.rules.add(new HourRule());
        // The same DurationRule instance is both registered and handed to RelativeTimeRule, so the
        // two share one object.
        DurationRule durationRule = new DurationRule();
        this.rules.add(durationRule);
        this.rules.add(new RelativeTimeRule(durationRule));
        this.rules.add(new DateRangeRule());
        this.rules.add(new TimeOfDayRule());
        this.rules.add(new ClockTimeRule());
        this.rules.add(new DayPartRule());
        this.rules.add(new SpecialDayRule());
        // If compiling fails, the exception is only printed and datePattern stays null, so every
        // later parse call returns an empty list.
        try {
            this.datePattern = Pattern.compile("(([零一二三四五六七八九十\\d]+)年[以|之]?[前|后])|([零一二三四五六七八九十\\d]+年[\\-|/|\\.]((10)|(11)|(12)|(0?[1-9])|([一二三四五六七八九十])|(十一)|(十二))月((([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?)?)|([零一二三四五六七八九十\\d]+[\\-|年|/|\\.]((10)|(11)|(12)|(0?[1-9])|([一二三四五六七八九十])|(十一)|(十二))月((([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?)?)|([零一二三四五六七八九十\\d]+[\\-|年|/|\\.]((10)|(11)|(12)|(0?[1-9])|([一二三四五六七八九十])|(十一)|(十二))[\\-|/|\\.](([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?)|(((10)|(11)|(12)|(0?[1-9])|([一二三四五六七八九十])|(十一)|(十二))[\\-|月|/|\\.]((([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?))|([零一二三四五六七八九十\\d]+年)|(((10)|(11)|(12)|(0?[1-9])|([一二三四五六七八九十])|(十一)|(十二))月)|((去|今|大{0,2}前|明|大{0,2}后)[年|岁])|(\\d+月[底|末|尾|最后[1|一]天])|(下下个?月((([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?)?)|(下个?月((([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?)?)|(上上个?月((([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?)?)|(上个?月((([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?)?)|((这个?|本|当前?)月((([一二三四五六七八九十]{1,3})|(\\d{1,2}))[日|号]?)?)|(([零一二三四五六七八九十\\d]+)个月[以|之]?[前|后])|(第[一二三四五六1-6]个?(周|星期|礼拜)[一二三四五六七天日末1-7]?)|(下下个?(周|星期|礼拜)[一二三四五六七天日末1-7]?)|(下个?(周|星期|礼拜)[一二三四五六七天日末1-7]?)|(上上个?(周|星期|礼拜)[一二三四五六七天日末1-7])|(上个?(周|星期|礼拜)[一二三四五六七天日末1-7])|((上|这|本|下)+(周|个?星期)[一二三四五六七天日末1-7]?)|((本|这个?)?(周|星期|礼拜)[一二三四五六七天日末1-7])|(\\d+[日|号])|((([零一二三四五六七八九十两]{1,3})|([0-2]?[0-9]))[点|时](半|[1|2|3|一|二|三]刻))|((([零一二三四五六七八九十两]{1,3})|([0-2]?[0-9]))[点|时]((([零一二三四五六七八九十]{1,3})|([0-5]?[0-9]))分)?((([零一二三四五六七八九十]{1,3})|([0-5]?[0-9]))秒?)?)|(([0-2]?[0-9]):([0-5]?[0-9]):([0-5]?[0-9]))|(([0-2]?[0-9]):([0-5]?[0-9]))|([零一二三四五六七八九十\\d]+[天|日][之|以]?[后|前])|(第[零一二三四五六七八九十\\d]+[天|日])|((今|明|(大{0,2}后)|昨|(大{0,2}前))[日|天])|((早[上|晨]|上午|中午|下午|傍晚|晚上|凌晨))|([今|明][早|晨|晚])");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<TimeResult> parse(String str) {
        // Created on the first parse call and reused by later calls on this instance.
        if (this.dateFormat == null) {
            this.dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        }
        // Taken once per call, before any input checks, so every fragment in one call is resolved
        // against the same reference moment.
        String format = this.dateFormat.format(Long.valueOf(System.currentTimeMillis()));
        Pattern pattern = this.datePattern;
        // A null str throws NullPointerException here, while an empty str gives an empty list.
        if (pattern == null || str.isEmpty()) {
            return Collections.emptyList();
        }
        String normalized = TextNormalizer.normalize(str);
        // Removes every run of 的, so that, for example, 明天的下午 becomes 明天下午 and splits into two
        // adjacent fragments.
        Matcher matcher = Pattern.compile("[的]+").matcher(normalized);
        StringBuffer stringBuffer = new StringBuffer();
        for (boolean find = matcher.find(); find; find = matcher.find()) {
            matcher.appendReplacement(stringBuffer, "");
        }
        matcher.appendTail(stringBuffer);
        Matcher matcher2 = pattern.matcher(stringBuffer.toString());
        LinkedList linkedList = new LinkedList();
        // Collects non-overlapping matches from left to right; where several alternatives could
        // match at one position, the one listed first in the pattern wins.
        while (matcher2.find()) {
            linkedList.add(matcher2.group());
        }
        if (linkedList.isEmpty()) {
            return Collections.emptyList();
        }
        ParseState parseState = new ParseState(format, null);
        Iterator it = linkedList.iterator();
        while (it.hasNext()) {
            String str2 = (String) it.next();
            // Offer the fragment to each rule until one of them ends the search
            Iterator<TimeRule> it2 = this.rules.iterator();
            while (it2.hasNext()) {
                // Rules see the normalizeMatch form of the fragment, while the token keeps the raw
                // fragment as its text.
                ParseToken token = it2.next().apply(parseState, TextNormalizer.normalizeMatch(str2));
                token.text = str2;
                int i = token.type;
                // Final types and 65536 commit the token and stop. With 16384 the token is dropped
                // and the next rule is tried. With 32768 the search stops without using the token.
                // Any other type is recorded as a part, and the next rule is tried.
                if (!parseState.isFinalType(i) && i != 65536) {
                    if (i != 16384) {
                        if (i == 32768) {
                            break;
                        } else {
                            parseState.applyPart(i, str2, token.value);
                        }
                    }
                } else {
                    parseState.commit(token);
                    break;
                }
            }
        }
        // Parts recorded after the last commit would otherwise never reach the results.
        if (parseState.hasPending()) {
            parseState.flushPending();
        }
        return parseState.getResults();
    }
}
