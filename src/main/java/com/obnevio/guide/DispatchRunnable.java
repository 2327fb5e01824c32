package com.obnevio.guide;


/**
 * The target's type must match kind: 0 needs a WelComeActivity; other values do nothing.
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
                ((WelComeActivity) this.target).advanceToNextPage();
                return;
        }
    }
}
