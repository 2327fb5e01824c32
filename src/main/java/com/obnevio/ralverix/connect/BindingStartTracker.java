/*
 * Sets the link page's pen-binding action on a tracking-parameter builder, exposed as a Kotlin
 * one-argument function through one shared instance.
 */
package com.obnevio.ralverix.connect;

import kotlin.jvm.functions.Function1;
import com.obnevio.ralverix.RalveRixTracker;

public final class BindingStartTracker implements Function1 {

    public static final BindingStartTracker instance = new BindingStartTracker();

    private BindingStartTracker() {
    }

    @Override
    public final Object invoke(Object arg) {
        // The argument must be a TrackParamBuilder or the cast throws; the function always returns
        // null.
        RalveRixTracker.RalveRixTrackParam.TrackParamBuilder builder = (RalveRixTracker.RalveRixTrackParam.TrackParamBuilder) arg;
        builder.setAction("linkpage_bindingpen");
        return null;
    }
}
