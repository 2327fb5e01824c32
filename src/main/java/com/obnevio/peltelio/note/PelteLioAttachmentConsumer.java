/*
 * Receives an Attachment and opens the fragment's rename dialog for it, using the key and Context
 * captured at construction. The value is cast to Attachment, so any other type throws
 * ClassCastException.
 */
package com.obnevio.peltelio.note;

import android.content.Context;

import com.evernote.note.composer.Attachment;

import androidx.core.util.Consumer;

public final class PelteLioAttachmentConsumer implements Consumer<Object> {
    public final String key;
    public final PelteLioFragment fragment;
    public final Context context;

    public PelteLioAttachmentConsumer(String key, PelteLioFragment fragment, Context context) {
        this.key = key;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void accept(Object value) {
        fragment.showRenameAttachmentDialog(key, context, (Attachment) value);
    }
}
