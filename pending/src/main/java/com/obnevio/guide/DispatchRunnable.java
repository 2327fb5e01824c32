package com.obnevio.guide;

import io.sentry.android.replay.r_2;
import io.sentry.k5_2;
import io.sentry.m0_2;
import io.sentry.p3_2;

/**
 * The target's type must match kind: 0 needs a WelComeActivity, 1 a k5_2, any other value an r_2.
 * A mismatch throws ClassCastException in run().
 */
public final class DispatchRunnable implements Runnable {
    // Selects which action run() performs on the target.
    public final int kind;
    public final Object target;

    public DispatchRunnable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                WelComeActivity.advanceToNextPage((WelComeActivity) this.target);
                return;
            case 1: {
                k5_2 source = (k5_2) this.target;
                int i = p3_2.h;
                // Pushes every current option value to each observer. With no observers, nothing
                // happens.
                for (m0_2 observer : source.getOptionsObservers()) {
                    observer.g(source.getRelease());
                    observer.f(source.getProguardUuid());
                    observer.b(source.getSdkVersion());
                    observer.c(source.getDist());
                    observer.e(source.getEnvironment());
                    observer.a(source.getTags());
                    observer.d(source.getSessionReplay().d());
                }
                return;
            }
            default:
                r_2.a_2.a((r_2) this.target);
                return;
        }
    }
}
