/*
 * Predicate that runs validateRecipients on each recipient list, passing the stored RecipientItem
 * list as validRecipients. It passes the list or throws a MessageSendException subtype, never
 * returns false, and removes current-user entries from the list it receives.
 */
package com.evernote.sharing;

import java.util.List;

class MessageValidationPredicate implements io.reactivex.functions.Predicate
{
    final MessageSender sender;
    final List recipients;
    final messagestore.MessageAttachment target;
    final boolean checkParticipants;

    MessageValidationPredicate(MessageSender sender, List recipients, messagestore.MessageAttachment target, boolean checkParticipants)
    {
        this.sender = sender;
        this.recipients = recipients;
        this.target = target;
        this.checkParticipants = checkParticipants;
    }

    public boolean test(Object threadRecipients) throws Exception
    {
        MessageSender.validateRecipients(this.sender, (List) threadRecipients, this.recipients, this.target, this.checkParticipants);
        return true;
    }
}
