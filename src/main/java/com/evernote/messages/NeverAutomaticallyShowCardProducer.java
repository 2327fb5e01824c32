/*
 * Implements CardProducer with no behavior: wantToShow refuses every card type, the callbacks do
 * nothing, and the getters return null or 0, so the producer supplies no text, icon, actions or
 * custom view.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import com.evernote.client.Account2;

/**
 * A producer that never wants to trigger a card through the stack
 */
public class NeverAutomaticallyShowCardProducer implements CardProducer {

    @Override
    public void dismissed(final Context context, final Account2 account, final MessageCard.CardType cardType, boolean isNotificationDismiss) {

    }

    @Override
    public void updateStatus(final MessageManager messageManager, final Account2 account, final MessageCard.CardKey cardKey, final Context context) {

    }

    @Override
    public boolean wantToShow(final Context context, final Account2 account, final MessageCard.CardType cardType) {
        // False regardless of context, account or type.
        return false;
    }

    @Override
    public void shown(final Context context, final Account2 account, final MessageCard.CardType cardType) {

    }

    @Override
    public int getIcon(final Context context, final Account2 account, final MessageCard.CardType cardType) {
        return 0;
    }

    @Override
    public String getTitle(final Context context, final Account2 account, final MessageCard.CardType cardType) {
        return null;
    }

    @Override
    public String getBody(final Context context, final Account2 account, final MessageCard.CardType cardType) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(final Context context, final Account2 account, final MessageCard.CardType cardType) {
        return null;
    }

    @Override
    public CardViewCreator.CardSource getCardActions(final Activity activity, final Account2 account, final MessageCard.CardType cardType) {
        return null;
    }

    @Override
    public CardViewCreator getCustomCard(final Activity activity, final Account2 account, final MessageCard.CardType cardType) throws Exception {
        // Declared to throw, but it simply returns null.
        return null;
    }

}
