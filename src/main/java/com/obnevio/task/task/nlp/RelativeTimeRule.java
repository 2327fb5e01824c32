package com.obnevio.task.task.nlp;

/** The date a span from now ends on ("3天后": three days from today), from the span {@link DurationRule} read. */
public class RelativeTimeRule implements TimeRule {

    private final DurationRule durationRule;

    public RelativeTimeRule(DurationRule durationRule) {
        this.durationRule = durationRule;
    }

    @Override
    public ParseToken apply(ParseState state, String text) {
        if (!durationRule.hasSpan(text)) {
            return ParseToken.skip();
        }
        int[] date = state.todayPlus(durationRule.getField(), durationRule.getAmount());
        // A span of months or years names no day when the text names none: it is still the same day of the month.
        return ParseToken.date(date[0], date[1], date[2]);
    }
}
