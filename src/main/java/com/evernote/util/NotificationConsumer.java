/*
 * RxJava consumer that, given an account name string, posts an error-channel notification which
 * opens the note when tapped.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import com.evernote.client.Account2;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.publicinterface.EvernoteLinks;

class NotificationConsumer implements io.reactivex.functions.Consumer
{
    final String noteGuid;
    final String linkedNotebookGuid;
    final int notificationId;
    final Context context;
    final String title;
    final Account2 account;

    NotificationConsumer(Account2 account, String noteGuid, String linkedNotebookGuid, int notificationId, Context context, String title)
    {
        this.account = account;
        this.noteGuid = noteGuid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.notificationId = notificationId;
        this.context = context;
        this.title = title;
    }

    /**
     * Expects a String and uses it as the notification text; any other type fails the cast. The
     * view intent targets the note URI built from the account, note GUID and linked notebook GUID,
     * and it carries the same notification_id that is passed to postNotification.
     */
    public void accept(Object obj)
        throws Exception
    {
        String accountName = (String)obj;

        Intent clickResultIntent = new Intent("android.intent.action.VIEW");
        clickResultIntent.setData(EvernoteLinks.buildNoteViewUriForAccount(account, noteGuid, linkedNotebookGuid));
        clickResultIntent.putExtra("notification_id", notificationId);

        Context context = this.context;
        Account2 account = this.account;
        ENNotificationsBuilder builder = new ENNotificationsBuilder(context);
        builder.setErrorChannel();
        builder.setActivityIntent(clickResultIntent);
        builder.setContentTitle(title).setContentText(accountName);
        NotificationUtil.postNotification(context, account, notificationId, builder.build());
    }
}
