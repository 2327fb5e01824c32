/*
 * Reports on a Single whether the fragment's note has any content.
 */
package com.evernote.ui.note;

import android.text.TextUtils;

import com.evernote.streams.StreamTextReader;

import java.io.InputStreamReader;

class NoteContentNonEmptySubscriber implements io.reactivex.SingleOnSubscribe<Boolean> {
    final CeNoteFragment fragment;

    NoteContentNonEmptySubscriber(CeNoteFragment ceNoteFragment) {
        fragment = ceNoteFragment;
    }

    @Override
    public void subscribe(io.reactivex.SingleEmitter<Boolean> observableEmitter) throws Exception {
        // The value is the note GUID, despite the variable name.
        String xml = fragment.getNoteGuid();
        // With no GUID there is no content to open, so the Single fails instead of returning
        // false.
        if (TextUtils.isEmpty(xml)) {
            observableEmitter.onError(new Throwable());
            return;
        }
        // The fragment's linked flag is passed through when opening the content stream.
        InputStreamReader inputStreamReader = new InputStreamReader(fragment.getAccount().getNoteContentHelper().openNoteContent(xml, fragment.isLinked));
        StringBuilder builder = (StringBuilder) new StreamTextReader().readAll(inputStreamReader);
        // Succeeds with true if reading the whole stream produced any characters.
        observableEmitter.onSuccess(Boolean.valueOf(!TextUtils.isEmpty(builder.toString())));
    }
}
