package com.obnevio.ralverix.activity;

import com.obnevio.ralverix.RalveRixTracker;

import app.functional.UnaryFunction;

/**
 * Shared tracker configurator. It sets the action used when a link-page search finds nothing, and
 * returns null.
 */
public final class LinkSearchNoResultsLogger implements UnaryFunction {

    public static final LinkSearchNoResultsLogger instance = new LinkSearchNoResultsLogger();

    @Override
    public final Object invoke(Object builder) {
        ((RalveRixTracker.TrackParamBuilder) builder).setAction("linkpage_searching_noresults");
        return null;
    }

    private LinkSearchNoResultsLogger() {}
}
