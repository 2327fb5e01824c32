package com.evernote.messaging;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.evernote.Evernote;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.MessageSyncService;
import com.evernote.client.SyncConnection;
import com.evernote.publicinterface.ProviderContract;

import java.util.List;

import app.image.Contact2;
import logging2.Logger2;
import messagestore.MessageStoreClient;
import messagestore.UpdateParticipantsResult;

/**
 * Adds contacts to a chat thread and removes participants from it on the message store. On success the removed
 * participants leave the local thread at once, and a message sync fetches the thread's changes; the callback gets
 * the server's {@link UpdateParticipantsResult}, or the exception with a null result. A cancelled task reports
 * through onPreExecute.
 */
public class UpdateParticipantsAsyncTask extends AsyncTask<Void, Void, UpdateParticipantsResult> {
    protected static final Logger2 LOG = Logger2.forClass(UpdateParticipantsAsyncTask.class);

    private final Account2 account;
    private final long threadId;
    private final TaskCallback callback;
    private List<Contact2> participantsToAdd;
    private List<Long> participantsToRemove;
    private Exception exception;

    public UpdateParticipantsAsyncTask(Account2 account, long threadId, TaskCallback callback) {
        this.account = account;
        this.threadId = threadId;
        this.callback = callback;
    }

    public void setParticipantsToAdd(List<Contact2> participantsToAdd) {
        this.participantsToAdd = participantsToAdd;
    }

    public void setParticipantsToRemove(List<Long> participantsToRemove) {
        this.participantsToRemove = participantsToRemove;
    }

    @Override
    protected UpdateParticipantsResult doInBackground(Void... params) {
        SyncConnection<MessageStoreClient> connection = null;
        try {
            connection = EvernoteService.getSessionForAccount(account).getMessageStoreSyncConnection();
            UpdateParticipantsResult result = connection.getClient().updateParticipants(
                    account.getAccountInfo().getAuthToken(), threadId, participantsToAdd, participantsToRemove);
            removeLocally();
            MessageSyncService.startAction(account, "com.evernote.client.MessageStoreSyncService.SYNC_ACTION", null);
            return result;
        } catch (Exception e) {
            LOG.error("Failed to update participants of thread " + threadId, e);
            exception = e;
            return null;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /** Drops the removed users from the thread's participants rows. */
    private void removeLocally() throws java.io.IOException {
        if (participantsToRemove == null || participantsToRemove.isEmpty()) {
            return;
        }
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        for (Long userId : participantsToRemove) {
            db.delete("message_thread_participants", "message_thread_id=? AND participant_id IN"
                            + " (SELECT identity_id FROM identities WHERE user_id=?)",
                    new String[]{Long.toString(threadId), Long.toString(userId)});
        }
        Evernote.getAppContext().getContentResolver().notifyChange(ProviderContract.ThreadParticipantsTable.CONTENT_URI, null);
    }

    @Override
    protected void onCancelled(UpdateParticipantsResult result) {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected void onPostExecute(UpdateParticipantsResult result) {
        if (callback != null) {
            callback.onPostExecute(exception, result);
        }
    }
}
