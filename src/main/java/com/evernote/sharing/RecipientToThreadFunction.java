/*
 * Maps each RecipientItem to a MessagingRecipient through MessageSender.toThreadRecipient, which
 * also fills in the user id and the same-business flag.
 */
package com.evernote.sharing;

import com.evernote.messaging.recipient.RecipientItem;

class RecipientToThreadFunction implements io.reactivex.functions.Function
{
    final MessageSender sender;

    RecipientToThreadFunction(MessageSender sender)
    {
        this.sender = sender;
    }

    public Object apply(Object recipientItem) throws Exception
    {
        return MessageSender.toThreadRecipient(this.sender, (RecipientItem)recipientItem);
    }
}
