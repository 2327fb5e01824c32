/*
 * Writes the user's reminder email setting to the server in the background: the first Boolean
 * parameter chooses between the daily email option and no email. Before the write it syncs the
 * account's time zone. After the write it resets the stored last user refresh time to zero and
 * refreshes user settings through a new session. The result is true once the server write
 * succeeded, even if the refresh afterwards fails, and false when parameters are missing or an
 * exception occurs before then.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import image.ReminderEmailOption;
import app.model2.NoteStoreClient;
import model2.UserSetting;

import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.SyncService;
import com.evernote.util.ReminderUtils;
import logging2.Logger2;

public class EmailDigestTask extends AsyncTask<Boolean, Void, Boolean> {

    protected static final Logger2 LOG = Logger2.forClass(EmailDigestTask.class);

    private Context context;
    private AccountInfo2 accountInfo;

    public EmailDigestTask(Context context, AccountInfo2 accountInfo) {
        // Only the application context is kept, so the task does not hold an Activity that may be
        // destroyed while it runs.
        this.context = context.getApplicationContext();
        this.accountInfo = accountInfo;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        // With no parameter there is no setting to write, so false is returned without contacting
        // the server.
        if (params == null || params.length == 0) {
            return false;
        }
        boolean dailyEmail = params[0];
        NoteStoreConnection manager = null;

        try {
            LOG.debug("writing: " + dailyEmail + " to server", null);
            final EvernoteSession session = EvernoteService.getSession(context, accountInfo);
            ReminderUtils.syncTimeZone(accountInfo.getAccount(), session);
            manager = session.getSyncConnection();

            final NoteStoreClient noteStore = manager.getNoteStore();

            noteStore.updateUserSetting(session.getAuthenticationToken(), UserSetting.RECEIVE_REMINDER_EMAIL,
                    dailyEmail ? ReminderEmailOption.SEND_DAILY_EMAIL
                            .toString() : ReminderEmailOption.DO_NOT_SEND
                            .toString());

            // The refresh has its own try so that a failure there is only logged and does not turn
            // a completed server write into false.
            try {
                accountInfo.setLastUserRefreshTime(0L, true);
                SyncService.refreshUserSettings(EvernoteService.getSession(context, accountInfo));
            } catch (Exception ex) {
                LOG.error("failed to write preferences from user: ", ex);
            }
            LOG.debug("writing done", null);
            return true;
        } catch (Exception e) {
            LOG.error("unable to save preference...", e);
            return false;
        } finally {
            // Once the sync connection has been obtained, it is released on both the success and
            // the failure path.
            if (manager != null) {
                manager.release();
            }
        }
    }
}
