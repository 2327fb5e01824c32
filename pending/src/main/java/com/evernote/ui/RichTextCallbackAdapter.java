/*
 * Stores a fragment, a text and a callback as plain objects. When the rich text composer fires
 * onCallback, it casts them back and hands them to NewNoteFragment.applyNoteAction. A value of the
 * wrong type fails there with ClassCastException.
 */
package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.note.ExportResultListener;

public final class RichTextCallbackAdapter implements RichTextComposerCe.EditableCallback {
    public final Object fragment;
    public final Object text;
    public final Object callback;
    public RichTextCallbackAdapter(Object obj, Object obj2, Object obj3) {
        fragment = obj;
        text = obj2;
        callback = obj3;
    }

    @Override
    public final void onCallback() {
        NewNoteFragment.applyNoteAction((NewNoteFragment) fragment, (String) text, (ExportResultListener) callback);
    }
}
