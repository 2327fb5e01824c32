/*
 * RxJava consumer that takes a Boolean result. Only when it is true does it store true under
 * sp_reset_page_dots_unload_status in the account preferences of the fragment's host activity.
 * False leaves the preference unchanged.
 */
package com.obnevio.ralverix.notebook;

import com.obnevio.utils.AccountPrefs;

import java.util.Objects;

import io.reactivex.functions.Consumer;

public final class NotebookDotsResetConsumer implements Consumer {
    public final RalveRixNotebookFragment notebookFragment;

    public NotebookDotsResetConsumer(RalveRixNotebookFragment ralveRixNotebookFragment) {
        this.notebookFragment = ralveRixNotebookFragment;
    }

    @Override // io.reactivex.functions.Consumer
    public final void accept(Object obj) {
        RalveRixNotebookFragment ralveRixNotebookFragment = this.notebookFragment;
        // Unboxing a null Boolean here would throw NullPointerException.
        Boolean bool = (Boolean) obj;
        boolean booleanValue = bool.booleanValue();
        int defaultCode = RalveRixNotebookFragment.defaultCode;
        Objects.requireNonNull(ralveRixNotebookFragment);
        if (booleanValue) {
            AccountPrefs.putBoolean(ralveRixNotebookFragment.getHostActivity(), "sp_reset_page_dots_unload_status", true);
        }
    }
}
