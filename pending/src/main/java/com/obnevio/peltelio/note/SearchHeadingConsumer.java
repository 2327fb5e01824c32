package com.obnevio.peltelio.note;

import qb.a_2;

/**
 * Logs the heading captured at construction; accept does nothing beyond the guarded call.
 */
public final class SearchHeadingConsumer implements a_2 {
    public final String heading;

    public SearchHeadingConsumer(String heading) {
        this.heading = heading;
    }

    @Override
    public final void accept(Object keyword) {
        String heading = this.heading;
        String k = (String) keyword;
        zy.b_2 logger = zy.b_2.c;
        if (zy.b_2.a(3, null)) {
            zy.b_2.d(3, null, null, "onHeadingStateChanged doSearch " + heading);
        }
    }
}
