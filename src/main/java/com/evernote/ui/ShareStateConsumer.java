/*
 * Turns an integer share state into the view's share-enabled flag and refreshes the fragment's
 * toolbar to match.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

final class ShareStateConsumer implements Consumer {
    final AbstractNoteTagsView target;

    ShareStateConsumer(AbstractNoteTagsView target) {
        this.target = target;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Object obj) throws Exception {
        int intValue = (Integer) obj;
        // Only the values 0 through 3 enable sharing. Any other value, such as -1 or 4, disables
        // it.
        boolean enabled = intValue == 0 || intValue == 1 || intValue == 2 || intValue == 3;
        AbstractNoteTagsView abstractNoteTagsView = this.target;
        abstractNoteTagsView.shareEnabled = enabled;
        // Refreshed after the flag is set, so the toolbar reads the new value.
        abstractNoteTagsView.fragment.refreshToolbarState();
    }
}
