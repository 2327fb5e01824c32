/*
 * Kotlin one-argument function that casts its argument to String and passes it, with the stored
 * fragment and callback, to CeNoteFragment.setSnapshotAndInvoke; it returns null.
 */
package com.evernote.ui.note;

import kotlin.jvm.functions.Function1;

public final class SetSnapshotCallback implements Function1 {

    public final CeNoteFragment fragment;

    public final Function1 callback;

    public SetSnapshotCallback(CeNoteFragment fragment, Function1 callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object markdown) {
        CeNoteFragment.setSnapshotAndInvoke(this.fragment, this.callback, (String) markdown);
        return null;
    }
}
