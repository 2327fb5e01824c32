package com.evernote.ui.notebook;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.asynctask.CallableTask;
import com.evernote.client.Account2;
import com.evernote.publicinterface.ProviderContract;

import app.ext.BroadcastKt;
import app.types.NotificationLevel;

/**
 * The "yes" of the business reminders dialog (96): subscribes every notebook of the user's
 * business that has no reminder subscription to in-app reminder notifications, flagged dirty so
 * the next sync sends the new level, as FlushSubscriptionsTask does for single notebooks. The
 * result is the number of notebooks changed.
 */
class BusinessReminderSubscriber implements CallableTask<Integer> {
    final NotebookFragment fragment;

    BusinessReminderSubscriber(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPreExecute2() {
        NotebookFragment.LOG.debug("BusinessReminderSubscriber - subscribing the business notebooks", null);
    }

    @Override
    public Integer call() throws Exception {
        Account2 account = fragment.getAccount();
        ContentValues values = new ContentValues();
        values.put("are_subscription_settings_dirty", 1);
        values.put("subscription_settings", NotificationLevel.NOTIFICATION.getValue());
        int changed = account.getTimeProvider().update(ProviderContract.LinkedNotebookUri.CONTENT_URI, values,
                "business_id=? AND (subscription_settings IS NULL OR subscription_settings=?)",
                new String[]{String.valueOf(account.getAccountInfo().getBusinessId()),
                        String.valueOf(NotificationLevel.NONE.getValue())});
        if (changed > 0) {
            BroadcastKt.sendAppBroadcast(Evernote.getAppContext(), new Intent("com.obnevio.action.SUBSCRIPTIONS_UPDATED"));
        }
        return changed;
    }

    @Override
    public void onPostExecute2(Exception exception, Integer changed) {
        ProgressDialog progress = fragment.progressDialog;
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (exception != null) {
            NotebookFragment.LOG.error("BusinessReminderSubscriber - subscribing failed", exception);
            return;
        }
        NotebookFragment.LOG.debug("BusinessReminderSubscriber - notebooks subscribed: " + changed, null);
        if (fragment.isAttachedToActivity()) {
            fragment.refreshFragments2();
        }
    }
}
