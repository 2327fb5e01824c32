/*
 * View contract for picking message recipients. Callers set the attachment target, show a count,
 * read the selected RecipientItem list and whether it is valid, and hand ContactException or
 * RecipientException values to the view.
 */
package com.evernote.sharing;

import androidx.annotation.NonNull;

import com.evernote.messaging.MessagingView;
import com.evernote.messaging.recipient.RecipientItem;

import java.util.List;

public interface RecipientSelectionView extends MessagingView, net.grandcentrix.thirtyinch.TiView {

    void setTarget(messagestore.MessageAttachment target);

    void showRecipientCount(int size);

    @NonNull
    List<RecipientItem> getRecipients();

    boolean isRecipientsValid();

    void setOnSendListener(MessageSender.ContactException contactException);

    void setErrorListener(MessageSender.RecipientException recipientException);
}
