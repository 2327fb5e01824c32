package com.obnevio.ralverix.connect;

import app.functional.UnaryFunction;
import com.obnevio.ralverix.RalveRixTracker;

/**
 * A shared, stateless instance that labels the event as a successful pen binding.
 */
public final class BindingSuccessTracker implements UnaryFunction {

    public static final BindingSuccessTracker instance = new BindingSuccessTracker();

    private BindingSuccessTracker() {
    }

    @Override
    public final Object invoke(Object arg) {
        // The argument must be a TrackParamBuilder, or the cast throws.
        RalveRixTracker.Track.TrackParamBuilder builder = (RalveRixTracker.Track.TrackParamBuilder) arg;
        builder.setAction("linkpage_bindingpen_success");
        return null;
    }
}
