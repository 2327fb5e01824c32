/*
 * Deferred action in which the kind code picks the fragment routine that runs on invoke. Kind 0
 * runs the payment fragment's confirm-and-pay step, and any other value refreshes the notebook
 * selector fragment.
 */
package com.evernote.payment;

import app.functional.NullaryFunction;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.ralverix.notebook.RalveRixNotebookSelectorFragment;

public final class FragmentActionRunner implements NullaryFunction {
    public final int $kind;
    public final Object $target;

    public FragmentActionRunner(EvernoteFragment evernoteFragment, int i) {
        this.$kind = i;
        this.$target = evernoteFragment;
    }

    @Override
    public final Object invoke() {
        switch (this.$kind) {
            case 0:
                NewPaymentFragment.confirmAndPay((NewPaymentFragment) this.$target);
                return null;
            // Every non-zero kind lands here, so the target must then be the selector fragment or
            // the cast throws.
            default:
                RalveRixNotebookSelectorFragment.refreshAfterConnect((RalveRixNotebookSelectorFragment) this.$target);
                return null;
        }
    }
}
