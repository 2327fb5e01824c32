/*
 * Handles the previous button on a stacked card. It always reports a prev event and always calls
 * goBack. Only when the stack has a listener does it also log the entry id and report desktop
 * promo progress for two specific entries.
 */
package com.evernote.messages;

import android.view.View;

import com.evernote.client.tracker.Tracker;

class PreviousClickListener
    implements android.view.View.OnClickListener
{

    PreviousClickListener(StackMessageCard stackmessagecard)
    {
        stackedCard = stackmessagecard;
    }

    @Override
    public void onClick(View view)
    {
        Tracker.trackEvent("app_communication", stackedCard.entry.getId(), "prev", 0L);
        if(stackedCard.cardStack.getListener() != null)
        {
            CardStack.CardStackEntry cardstackentry = stackedCard.entry;
            DesktopEducationStackedCard.LOGGER.debug((new StringBuilder("previousPressed - stackCard id = ")).append(cardstackentry.getId()).toString(), null);
            // Going back from entry 02 records saw_message, and from entry 03 records saw_step_2;
            // other ids record nothing.
            if("and_desktopPromo_stacked_02".equals(cardstackentry.getId()))
                DesktopPromoHelper.trackAction("saw_message");
            else
            if("and_desktopPromo_stacked_03".equals(cardstackentry.getId()))
                DesktopPromoHelper.trackAction("saw_step_2");
        }
        stackedCard.goBack();
    }

    final StackMessageCard stackedCard;
}
