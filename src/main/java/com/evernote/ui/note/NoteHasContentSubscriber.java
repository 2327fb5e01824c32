package com.evernote.ui.note;

import android.text.TextUtils;

import com.evernote.util.AccountUtils;

import enml.EnmlSnippetParser;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.InputStreamReader;

/**
 * Emits whether the note's content gives non-empty snippet text. A missing guid or unknown note
 * ends in an error instead.
 */
class NoteHasContentSubscriber implements SingleOnSubscribe<Boolean> {

    final CeNoteFragment fragment;

    NoteHasContentSubscriber(CeNoteFragment cefixme) {
        fragment = cefixme;
    }

    @Override
    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
        String s = fragment.getNoteGuid2();
        if (TextUtils.isEmpty(s)) {
            emitter.onError(new Throwable());
            return;
        }

        // The note must exist for the active account. A count of zero fails before any content is
        // opened.
        if (AccountUtils.accountManager().getActiveAccount().getUiHelper().countByGuid(s) <= 0) {
            emitter.onError(new Throwable());
            return;
        }

        InputStreamReader inputstreamreader = new InputStreamReader(
                fragment.getAccount().getLinkedNotebookProvider().openNoteContent(
                        s, fragment.isLinkedFlag));
        // Only zero length counts as empty here, so whitespace-only text counts as content.
        emitter.onSuccess(!TextUtils.isEmpty(new EnmlSnippetParser().extractSnippet(inputstreamreader, 1)));
    }
}
