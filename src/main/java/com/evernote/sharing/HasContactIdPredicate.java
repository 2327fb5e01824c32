/*
 * Passes only RecipientItem values whose contact id is neither null nor empty; any other object
 * type fails the cast.
 */
package com.evernote.sharing;

import android.text.TextUtils;

import com.evernote.messaging.recipient.RecipientItem;

class HasContactIdPredicate implements io.reactivex.functions.Predicate
{
    HasContactIdPredicate(MessageSender sender)
    {
    }

    public boolean test(Object recipientItem) throws Exception
    {
        return !TextUtils.isEmpty(((RecipientItem) recipientItem).mContactId);
    }
}
