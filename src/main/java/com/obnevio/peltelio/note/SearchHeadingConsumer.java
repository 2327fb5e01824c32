/*
 * Each time a value is accepted, logs at debug level the heading captured at construction. The
 * value is cast to String, so any other type throws ClassCastException.
 */
package com.obnevio.peltelio.note;

import androidx.core.util.Consumer;

public final class SearchHeadingConsumer implements Consumer<Object> {
    public final String heading;

    public SearchHeadingConsumer(String heading) {
        this.heading = heading;
    }

    @Override
    public final void accept(Object keyword) {
        String heading = this.heading;
        String k = (String) keyword;
        logging3.Timber logger = logging3.Timber.INSTANCE;
        if (logging3.Timber.isLoggable(3, null)) {
            logging3.Timber.log(3, null, null, "onHeadingStateChanged doSearch " + heading);
        }
    }
}
