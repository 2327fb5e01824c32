/*
 * Message trigger for the employee update dialog. wantToShow is true only when isOfflineMode() is
 * true and the account's isBusinessIdFour is true. showDialog starts
 * EvernoteEmployeeDialogActivity and always returns true. updateStatus does nothing.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.messages.MessageCard.CardKey;
import com.evernote.messages.MessageCard.CardShowContext.CardShowInfo;
import com.evernote.messages.MessageTrigger.TriggerPoint;

public class EvernoteEmployeeDialogProducer implements MessageTrigger {

    @Override
    public boolean wantToShow(Context context, Account2 account, TriggerPoint trigger) {
        // The same two conditions gate showUpdateDialogIfEmployee in the dialog activity.
        if (!Evernote.isOfflineMode()) {
            return false;
        }
        AccountInfo2 info = account.getAccountInfo();
        return info.isBusinessIdFour();
    }

    @Override
    public void updateStatus(MessageManager messageManager, Account2 account, CardKey message, Context context) {
        // nothing to update
    }

    @Override
    public boolean showDialog(Context context, Account2 account, CardShowInfo showInfo) {
        // Launched from whatever context the caller passes in; no extras are needed because the
        // activity builds its content itself.
        context.startActivity(new Intent(context, EvernoteEmployeeDialogActivity.class));
        return true;
    }


}
