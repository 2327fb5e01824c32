/*
 * Retry handler for a note list load. Whether the retry is cancelled or fails with an API error,
 * it replays every value of sourceMap into a new NoteListSelectionSubscriber bound to the fragment
 * and resultMap. The two paths differ only in the boolean given to the subscriber: true on cancel,
 * false on error.
 */
package com.evernote.ui;

import com.obnevio.retrofit.error.ApiErrors;
import app.errors.RetryHandler;

import java.util.HashMap;
import java.util.Map;

class NoteListLoadCallback implements RetryHandler {

    final NoteListFragment fragment;

    final Map sourceMap;

    final HashMap resultMap;

    NoteListLoadCallback(NoteListFragment fragment, Map sourceMap, HashMap resultMap) {
        this.fragment = fragment;
        this.sourceMap = sourceMap;
        this.resultMap = resultMap;
    }

    @Override
    public void cancel() {
        final NoteListSelectionSubscriber listener =
                new NoteListSelectionSubscriber(fragment, resultMap, true);

        io.reactivex.Observable.fromIterable(sourceMap.values())
                .subscribe(listener);
    }

    @Override
    public void onError(ApiErrors.ApiError error) {
        final NoteListSelectionSubscriber listener =
                new NoteListSelectionSubscriber(fragment, resultMap, false);

        io.reactivex.Observable.fromIterable(sourceMap.values())
                .subscribe(listener);
    }
}
