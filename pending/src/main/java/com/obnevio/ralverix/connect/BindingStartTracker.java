package com.obnevio.ralverix.connect;

import app.functional.UnaryFunction;
import com.obnevio.ralverix.RalveRixTracker;

/**
 * A shared, stateless instance that labels the event as the start of binding a pen.
 */
public final class BindingStartTracker implements UnaryFunction {

    public static final BindingStartTracker instance = new BindingStartTracker();

    private BindingStartTracker() {
    }

    @Override
    public final Object invoke(Object arg) {
        // The argument must be a TrackParamBuilder, or the cast throws.
        RalveRixTracker.Track.TrackParamBuilder builder = (RalveRixTracker.Track.TrackParamBuilder) arg;
        builder.setAction("linkpage_bindingpen");
        return null;
    }
}
