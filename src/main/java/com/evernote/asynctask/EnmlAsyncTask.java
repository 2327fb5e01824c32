/*
 * Repairs a note's content off the main thread and reports the outcome through a TaskCallback.
 * Each repair method starts a one-shot AsyncTask that calls the note repair helper. When asked, it
 * then updates the note's stored status through the account's UI helper and sends an ordered app
 * broadcast carrying the guid. Any caught exception, or null, is then passed to
 * callback.onPostExecute on the main thread. repairNote works on the constructor's account within
 * a given space; repairNoteForAccount works on the account passed in.
 */
package com.evernote.asynctask;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import app.ext.BroadcastKt;

import com.evernote.Evernote;
import com.evernote.android.edam.note.repair.NoteRepairHelper;
import com.evernote.client.Account2;
import logging2.Logger2;

public class EnmlAsyncTask {

    static {
        Logger2.forClass(EnmlAsyncTask.class);
    }

    /**
     * Receives the result of each repair: onPostExecute gets the exception or null, always with a
     * null result value.
     */
    @NonNull
    protected TaskCallback callback;

    // Current user account. Available to subclasses
    protected final Account2 account;

    public EnmlAsyncTask(@NonNull Account2 account,
                         TaskCallback callback) {
        int i = Evernote.svgCrashCount;
        this.callback = callback;
        this.account = account;
    }

    /**
     * Returns at once while the repair runs later in the background. If creating or starting the
     * task throws, the callback is invoked directly on the calling thread with that exception.
     */
    public void repairNote(String guid,
                           boolean linked, boolean updateStore, String spaceId) {

        try {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                // Container for exceptions which occur during processing
                Exception error;

                @Override
                protected void onCancelled() {
                    callback.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // If the repair throws, the exception is stored and the status update and
                        // broadcast below are skipped.
                        NoteRepairHelper.repairNoteInSpace(account, guid, linked, spaceId);

                        // The status update and broadcast happen only when updateStore is true and
                        // the repair itself did not throw.
                        if (updateStore) {
                            account.getUiHelper()
                                    .updateNoteStatus(guid, linked, 0, 3);
                            // broadcast that the corruption was cleared
                            Intent intent = new Intent(
                                    "com.obnevio.action.CORRUPTION_CLEARED");
                            intent.putExtra("guid", guid);
                            BroadcastKt.sendAppOrderedBroadcast(Evernote.getAppContext(), intent);
                        }
                    } catch (Exception e) {
                        error = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Runs on the main thread after doInBackground; error is still null when every
                    // step succeeded.
                    callback.onPostExecute(error, null);
                }

            };
            // execute uses AsyncTask's default executor, so this repair is queued with other tasks
            // started the same way.
            task.execute();
        } catch (Exception e) {
            callback.onPostExecute(e, null);
        }
    }

    /**
     * Both the repair and the stored-state update use account2.
     */
    public void repairNoteForAccount(final Account2 account2, final String guid,
                                     final boolean linked, final boolean updateStore) {

        try {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                // Container for exceptions which occur during processing
                Exception error;

                @Override
                protected void onCancelled() {
                    callback.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // This explicitly names account2, not the constructor's account.
                        NoteRepairHelper.repairNote(account2, guid, linked);

                        // Runs only when updateStore is true and the repair did not throw.
                        if (updateStore) {
                            account2.getUiHelper()
                                    .updateNoteStatus(guid, linked, 0, 3);
                            // broadcast that the corruption was cleared
                            Intent intent = new Intent(
                                    "com.obnevio.action.CORRUPTION_CLEARED");
                            intent.putExtra("guid", guid);
                            BroadcastKt.sendAppOrderedBroadcast(Evernote.getAppContext(), intent);
                        }
                    } catch (Exception e) {
                        error = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    callback.onPostExecute(error, null);
                }

            };
            // A failure to start the task reaches the callback synchronously through the catch
            // below.
            task.execute();
        } catch (Exception e) {
            callback.onPostExecute(e, null);
        }
    }
}
