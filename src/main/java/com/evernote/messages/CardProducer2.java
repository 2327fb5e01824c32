/*
 * Contract for classes that supply a stack card's text, icon and CardStack. StackMessageCard uses
 * the title, body and icon getters only where an entry's resource id is not positive, always asks
 * for highlightable text, and calls allowMovingToPreviousCards to decide on a previous button.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.messages.CardStack.CardStackEntry;

public interface CardProducer2 {
    public String getTitle(Context context, @NonNull Account2 account, CardStackEntry entry);

    public String getBody(Context context, @NonNull Account2 account, CardStackEntry entry);

    public String getHighlightableBodyText(Context context, @NonNull Account2 account, CardStackEntry entry);

    public int getIcon(Context context, @NonNull Account2 account, CardStackEntry entry);

    CardStack getCardStack(Activity activity, Account2 account, MessageCard.CardType id);

    boolean allowMovingToPreviousCards();
}
