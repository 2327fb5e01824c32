/*
 * Forwards each note row emitted by an RxJava stream to the sync service, which syncs that row's
 * value for the context, account and session captured at construction, always passing true as the
 * last argument.
 */
package com.evernote.client;

import android.content.Context;

import app.note.cursor.NoteRow;

import io.reactivex.functions.Consumer;

class SyncResultConsumer implements Consumer {
    final Context context;

    final Account2 account;

    final EvernoteSession dataHandler;

    final SyncService service;

    SyncResultConsumer(SyncService syncService, Context context, Account2 account, EvernoteSession evernoteSession) {
        service = syncService;
        this.context = context;
        this.account = account;
        dataHandler = evernoteSession;
    }

    @Override
    public void accept(Object obj) throws Exception {
        // The cast throws ClassCastException if the stream emits anything other than a NoteRow,
        // and accept propagates it to the subscriber.
        obj = (NoteRow) obj;
        service.syncWithSession(context, account, dataHandler, ((NoteRow) (obj)).getValue(), true);
    }

}
