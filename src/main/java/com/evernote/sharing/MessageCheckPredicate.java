/*
 * Predicate that runs checkRecipientsAllowed on each recipient list for the stored attachment and
 * text. It either passes the list or throws RecipientNamesException, and never returns false.
 */
package com.evernote.sharing;

import java.util.List;

class MessageCheckPredicate implements io.reactivex.functions.Predicate
{
    final MessageSender sender;
    final messagestore.MessageAttachment target;
    final String text;

    MessageCheckPredicate(MessageSender sender, messagestore.MessageAttachment target, String text)
    {
        this.sender = sender;
        this.target = target;
        this.text = text;
    }

    public boolean test(Object threadRecipients) throws Exception
    {
        MessageSender.checkRecipientsAllowed(this.sender, (List) threadRecipients, this.target, this.text);
        return true;
    }
}
