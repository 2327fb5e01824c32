/*
 * Zero-argument action that asks the fragment's repository whether a blog note exists for the
 * fragment's note GUID, and then returns null.
 */
package com.evernote.ui.note;

import com.obnevio.peltelio.note.presenter.BlogNoteRepository;
import com.obnevio.peltelio.note.presenter.BlogNoteRepositoryImpl;

public final class PresenterBindAction implements kotlin.jvm.functions.Function0<Object> {
    public final SingleNoteFragment fragment;

    @Override
    public final Object invoke() {
        SingleNoteFragment fragment1 = fragment;
        // The field must hold a BlogNoteRepositoryImpl, because the call below casts to it.
        BlogNoteRepository blognoterepository = fragment1.repository;
        String s = fragment1.getNoteGuid2();
        // Kind 0 makes the callback store the Boolean answer in the fragment's pendingResult and
        // then call refreshState.
        DispatchCallback dispatchcallback = new DispatchCallback(fragment1, 0);
        ((BlogNoteRepositoryImpl) blognoterepository).checkBlogNoteExists(s, dispatchcallback);
        return null;
    }

    public PresenterBindAction(SingleNoteFragment singlenotefragment) {
        fragment = singlenotefragment;
    }

}
