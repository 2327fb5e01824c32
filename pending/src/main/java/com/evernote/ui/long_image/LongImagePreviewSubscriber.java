package com.evernote.ui.long_image;

import app.longimage.paint.FooterPainter;
import fs.DescriptionWatcher;
import fs.ReminderLabelCallback;

import io.sentry.d3_2;
import io.sentry.k5_2;
import io.sentry.q0_2;
import io.sentry.w2_2;

/**
 * Serves two unrelated callbacks, so the constructor arguments must suit whichever one will be
 * invoked, or its casts throw ClassCastException.
 */
public final class LongImagePreviewSubscriber implements ReminderLabelCallback, d3_2.a_2 {

    // The meaning of both values depends on which of the implemented callbacks is invoked.
    public final Object first;
    public final Object second;

    public LongImagePreviewSubscriber(Object arg1, Object arg2) {
        this.first = arg1;
        this.second = arg2;
    }

    @Override
    public final void b(w2_2 scope) {
        q0_2 span = (q0_2) this.first;
        k5_2 previous = (k5_2) this.second;
        io.sentry.d_2 client = scope.a();
        // When g() is false, neither u nor a is called.
        if (!client.g()) {
            return;
        }
        client.u(span, previous);
        client.a();
    }

    @Override
    public final void subscribe(DescriptionWatcher arg0) {
        LongImagePreviewActivity.renderLongImage((LongImagePreviewActivity) this.first, (FooterPainter) this.second, arg0);
    }
}
