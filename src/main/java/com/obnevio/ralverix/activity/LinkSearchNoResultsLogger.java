/*
 * Shared, stateless callback that sets the link-page "no search results" action on a
 * RalveRixTracker track-parameter builder; any other argument type throws ClassCastException.
 */
package com.obnevio.ralverix.activity;

import com.obnevio.ralverix.RalveRixTracker;

import kotlin.jvm.functions.Function1;

public final class LinkSearchNoResultsLogger implements Function1 {

    public static final LinkSearchNoResultsLogger instance = new LinkSearchNoResultsLogger();

    @Override
    public final Object invoke(Object builder) {
        ((RalveRixTracker.RalveRixTrackParam.TrackParamBuilder) builder).setAction("linkpage_searching_noresults");
        return null;
    }

    private LinkSearchNoResultsLogger() {}
}
