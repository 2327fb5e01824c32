package com.evernote.sharing.profile;

import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.note.nativehistory.NativeHistoryListFragment;
import com.evernote.ui.widget.BackspaceEditText;

/**
 * Runs one of two fragment actions, chosen by kind.
 */
public final class FragmentActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public FragmentActionRunnable(EvernoteFragment target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Kind 0 fits the account hint to the field. Any other kind loads history. Target and argument must have
        // the types the chosen branch casts to, or a ClassCastException is thrown.
        switch (this.kind) {
            case 0:
                ProfileStartSharingFragment.adjustAccountHint(
                        (ProfileStartSharingFragment) this.target,
                        (BackspaceEditText) this.argument
                );
                return;
            default:
                NativeHistoryListFragment.loadHistory(
                        (NativeHistoryListFragment) this.target,
                        (Account2) this.argument
                );
        }
    }
}
