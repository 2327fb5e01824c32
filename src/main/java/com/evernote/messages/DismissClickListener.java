/*
 * Handles the dismiss button on a card inside a stack. On the last card, it marks the card
 * COMPLETE and finishes the whole stack. On any earlier card, it dismisses the card at once, runs
 * the stack's back callback and reports a message_dismissed event with the entry id.
 */
package com.evernote.messages;

import android.view.View;

import com.evernote.client.tracker.Tracker;

class DismissClickListener
    implements android.view.View.OnClickListener
{

    DismissClickListener(StackMessageCard stackmessagecard)
    {
        stackedCard = stackmessagecard;
    }

    @Override
    public void onClick(View view)
    {
        if(stackedCard.cardStack.isLast())
        {
            MessageManager.getInstance().setMessageState(stackedCard.card, MessageCard.CardState.COMPLETE, false);
            stackedCard.cardStack.finish();
        } else
        {
            MessageManager.getInstance().dismissCardNow(stackedCard.account, stackedCard.card, true);
            stackedCard.cardStack.runBackCallback();
            // Only the earlier-card path reports an event; finishing from the last card tracks
            // nothing here.
            Tracker.trackEvent("app_communication", stackedCard.entry.getId(), "message_dismissed", 0L);
        }
    }

    final StackMessageCard stackedCard;
}
