/*
 * Defers one of two calls until run() executes, with kind choosing the branch. target and argument
 * are cast only inside run(), so a pair of the wrong type fails with ClassCastException when run()
 * executes, not when the object is built.
 */
package com.obnevio.ralverix.activity;

import com.obnevio.ralverix.notebook.paper.util.ConvertMode;

public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            // kind 0 needs an RalveRixContentBaseActivity and a ConvertMode. Every other kind takes
            // the default branch.
            case 0:
                RalveRixContentBaseActivity.updatePaperBackground((RalveRixContentBaseActivity) target, (ConvertMode) argument);
                return;
            default:
                ((io.sentry.o_2) target).c((io.sentry.a1_2) argument);
                return;
        }
    }
}
