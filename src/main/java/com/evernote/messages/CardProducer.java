/*
 * Callbacks that a card type uses to supply its content and react to it. BaseMessageCard asks for
 * the icon, title and body only when the card type has no resource id for them. It always takes
 * its actions from getCardActions, and it asks for highlight text each time it builds a view. The
 * other methods decide whether a card is shown, report when it is shown or dismissed, update its
 * status, or supply a custom card.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import com.evernote.client.Account2;

public interface CardProducer
{

    void dismissed(Context context, Account2 account2, MessageCard.CardType messagecard, boolean flag);

    String getBody(Context context, Account2 account2, MessageCard.CardType messagecard);

    CardViewCreator.CardSource getCardActions(Activity activity, Account2 account2, MessageCard.CardType messagecard);

    CardViewCreator getCustomCard(Activity activity, Account2 account2, MessageCard.CardType messagecard)
        throws Exception;

    String getHighlightableBodyText(Context context, Account2 account2, MessageCard.CardType messagecard);

    int getIcon(Context context, Account2 account2, MessageCard.CardType messagecard);

    String getTitle(Context context, Account2 account2, MessageCard.CardType messagecard);

    void shown(Context context, Account2 account2, MessageCard.CardType messagecard);

    void updateStatus(MessageManager messagemanager, Account2 account2, MessageCard.CardKey cardkey, Context context);

    boolean wantToShow(Context context, Account2 account2, MessageCard.CardType messagecard);
}
