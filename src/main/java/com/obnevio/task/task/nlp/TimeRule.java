package com.obnevio.task.task.nlp;

/**
 * One kind of time phrase {@link TimeNlpParser} understands. Each fragment of the input goes to the rules in turn;
 * a rule answers with a {@link ParseToken}: a part of a point in time (kept by the {@link ParseState} while the
 * next rules look at the same fragment), a closing part (the expression ends with it), or nothing of its kind.
 */
public interface TimeRule {

    /** Reads text (one fragment, normalised by {@link TextNormalizer#normalizeMatch}) against the state so far. */
    ParseToken apply(ParseState state, String text);
}
