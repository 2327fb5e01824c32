package com.obnevio.ralverix.connect;

import app.functional.UnaryFunction;
import com.obnevio.ralverix.RalveRixTracker;

/**
 * A shared, stateless instance that labels the event as the start of a search.
 */
public final class SearchStartTracker implements UnaryFunction {

    public static final SearchStartTracker instance = new SearchStartTracker();

    private SearchStartTracker() {
    }

    @Override
    public final Object invoke(Object arg) {
        // The argument must be a TrackParamBuilder, or the cast throws.
        RalveRixTracker.Track.TrackParamBuilder builder = (RalveRixTracker.Track.TrackParamBuilder) arg;
        builder.setAction("linkpage_start_searching");
        return null;
    }
}
