/*
 * Rx consumer whose kind picks the receiver. Kind 0 passes a loaded page list to the pick
 * activity's onPagesLoaded. Any other kind passes a SyncEvent2.SyncDone to
 * MineFragment.onSyncSuccess. target must match the type of the chosen branch, or the cast throws
 * ClassCastException.
 */
package com.obnevio.ralverix.activity;

import com.evernote.client.SyncEvent2;
import com.obnevio.mine.fragment.MineFragment;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;

public final class PickResultConsumer implements Consumer {

    public final Object target;
    public final int kind;

    public PickResultConsumer(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object arg) {
        switch (kind) {
            case 0:
                RalveRixNotebookPickActivity.onPagesLoaded((RalveRixNotebookPickActivity) target, (ArrayList) arg);
                return;
            default:
                MineFragment.onSyncSuccess((MineFragment) target, (SyncEvent2.SyncDone) arg);
                return;
        }
    }
}
