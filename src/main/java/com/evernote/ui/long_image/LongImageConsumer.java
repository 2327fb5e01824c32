package com.evernote.ui.long_image;

import com.obnevio.ralverix.notebook.RalveRixNotebookContentFragment;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;
import kotlin.Pair;

/**
 * The target must match kind: the activity for 0 and the RalveRix fragment otherwise, or the casts
 * fail.
 */
public final class LongImageConsumer implements Consumer {

    public final int kind;
    public final Object target;

    public LongImageConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object arg0) {
        // kind selects which target receives the value
        switch (this.kind) {
            case 0: {
                LongImagePreviewActivity.onBitmapsLoaded((LongImagePreviewActivity) this.target, (Pair) arg0);
                break;
            }
            // Every kind other than 0 lands here, not only 1.
            default: {
                RalveRixNotebookContentFragment.refreshPagesFromList((RalveRixNotebookContentFragment) this.target, (ArrayList) arg0);
                break;
            }
        }
    }
}
