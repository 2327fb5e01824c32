/*
 * Writes pending notification levels for linked notebooks to the provider, one batch each for
 * none, notification, and email plus notification. Each row is marked dirty so it goes out on the
 * next sync. The written guid lists are attached to a SUBSCRIPTIONS_UPDATED app broadcast. Every
 * guid given a notification level then has its sync_mode raised to META, but only where it was
 * NONE or NEVER. The fragment refresh goes through its handler, and the sync request and reminder
 * refresh run even if a write threw.
 */
package com.evernote.ui.notebook;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderContract;
import com.obnevio.localreminder.handler.NoteReminderHandler;

import app.types.NotebookPrivilegeLevel;
import app.types.NotificationLevel;
import app.ext.BroadcastKt;

import java.util.ArrayList;
import java.util.Collections;

class FlushSubscriptionsTask implements Runnable {
    final NotebookFragment fragment;
    /**
     * Raw lists of guid strings owned by the caller. run clears and refills noSubscriptionGuids,
     * so the caller sees it changed afterwards.
     */
    final ArrayList noSubscriptionGuids;
    final ArrayList subscriptionGuids;
    final ArrayList emailSubscriptionGuids;
    final Context context;


    FlushSubscriptionsTask(NotebookFragment fragment,
                           ArrayList noSubscriptionGuids,
                           ArrayList subscriptionGuids,
                           ArrayList emailSubscriptionGuids,
                           Context context) {
        this.fragment = fragment;
        this.noSubscriptionGuids = noSubscriptionGuids;
        this.subscriptionGuids = subscriptionGuids;
        this.emailSubscriptionGuids = emailSubscriptionGuids;
        this.context = context;
    }

    /**
     * Comma-joined ? placeholders; a count of 2 gives "?,?".
     */
    private static String placeholders(int count) {
        return TextUtils.join(",", Collections.nCopies(count, "?"));
    }

    @Override
    public void run() {
        try {
            Intent intent = new Intent("com.obnevio.action.SUBSCRIPTIONS_UPDATED");
            ContentValues values;
            // A null account skips every provider write, but the intent extras and the broadcast
            // still go out.
            Account2 account = fragment.getAccount();

            if (noSubscriptionGuids.size() > 0) {
                values = new ContentValues();
                // The dirty flag marks these rows so their new subscription_settings are sent on
                // the next sync; the same pair of values is written in all three batches.
                values.put("are_subscription_settings_dirty", 1);
                values.put("subscription_settings", NotificationLevel.NONE.getValue());
                if (account != null) {
                    account.getTimeProvider().update(ProviderContract.LinkedNotebookUri.CONTENT_URI, values, "guid IN (" + placeholders(noSubscriptionGuids.size()) + ")", (String[]) noSubscriptionGuids.toArray(new String[0]));
                }
                intent.putStringArrayListExtra("no_subscription_guids", noSubscriptionGuids);
            }

            if (subscriptionGuids.size() > 0) {
                values = new ContentValues();
                values.put("are_subscription_settings_dirty", 1);
                values.put("subscription_settings", NotificationLevel.NOTIFICATION.getValue());
                if (account != null) {
                    account.getTimeProvider().update(ProviderContract.LinkedNotebookUri.CONTENT_URI,
                            values,
                            "guid IN (" + placeholders(subscriptionGuids.size()) + ")",
                            (String[]) subscriptionGuids.toArray(new String[0]));
                }
                intent.putStringArrayListExtra("subscription_guids", subscriptionGuids);
            }

            if (emailSubscriptionGuids.size() > 0) {
                values = new ContentValues();
                values.put("are_subscription_settings_dirty", 1);
                values.put("subscription_settings", NotificationLevel.EMAIL_AND_NOTIFICATION.getValue());
                if (account != null) {
                    account.getTimeProvider().update(ProviderContract.LinkedNotebookUri.CONTENT_URI, values, "guid IN (" + placeholders(emailSubscriptionGuids.size()) + ")", (String[]) emailSubscriptionGuids.toArray(new String[0]));
                }
                intent.putStringArrayListExtra("email_subscription_guids", emailSubscriptionGuids);
            }
            // Sent after all three level writes, carrying an extra only for each list that had
            // entries.
            BroadcastKt.sendAppBroadcast(context, intent);
            // noSubscriptionGuids is reused as scratch: it is emptied and refilled with the guids
            // from both subscribed lists.
            noSubscriptionGuids.clear();
            noSubscriptionGuids.addAll(subscriptionGuids);
            noSubscriptionGuids.addAll(emailSubscriptionGuids);
            if (noSubscriptionGuids.size() > 0) {
                values = new ContentValues();
                values.put("sync_mode", NotebookPrivilegeLevel.META.getValue());
                if (account != null) {
                    // The two sync_mode values come first so they bind to the two ? in the
                    // sync_mode test, followed by one arg per guid. For guids g1 and g2 the args
                    // are NONE, NEVER, g1, g2 against four placeholders.
                    ArrayList<String> selectionArgs = new ArrayList<String>();
                    selectionArgs.add(NotebookPrivilegeLevel.NONE.getValue() + "");
                    selectionArgs.add(NotebookPrivilegeLevel.NEVER.getValue() + "");
                    for (Object guid : noSubscriptionGuids) {
                        selectionArgs.add((String) guid);
                    }
                    account.getTimeProvider().update(ProviderContract.LinkedNotebookUri.CONTENT_URI,
                            values, "(sync_mode=? OR sync_mode=?) AND guid IN (" + placeholders(noSubscriptionGuids.size()) + ")", selectionArgs.toArray(new String[0]));
                }
            }
            // With no handler the refresh is skipped. The posted runnable checks attachment again
            // because the fragment may detach before it runs.
            Handler handler = fragment.handler;
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fragment.isAttachedToActivity()) {
                            fragment.refreshFragments();
                            fragment.updateToolbar();
                        }
                    }
                });
            }
        } catch (Exception e) {
            NotebookFragment.LOG.error("error writing new subscription values", e);
        }

        // Placed outside the try, so the sync request and reminder refresh happen even when a
        // provider write threw.
        SyncService.setSyncPending(false);
        SyncService.requestSync(context, null, "flushSubscriptions," + FlushSubscriptionsTask.class.getName());
        NoteReminderHandler.getSharedInstance().refresh();
    }
}
