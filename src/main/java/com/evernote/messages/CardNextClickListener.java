/*
 * Handles a tap on a stacked card's next button: it logs an action event for the current entry,
 * then advances the card to its next entry or finishes the stack.
 */
package com.evernote.messages;

import android.view.View;

import com.evernote.client.tracker.Tracker;

class CardNextClickListener implements View.OnClickListener {

  final StackMessageCard card;

  CardNextClickListener(StackMessageCard cardView) {
    this.card = cardView;
  }

  @Override
  public void onClick(View view) {
    Tracker.trackEvent("app_communication", card.entry.getId(), "action_taken_0", 0L);
    // Desktop-promo step events are sent only when the stack has a listener; entry 01 reports step
    // 2 and entry 02 reports step 3.
    if (card.cardStack.getListener() != null) {
      CardStack.CardStackEntry cardStackEntry = card.entry;
      DesktopEducationStackedCard.LOGGER.debug("nextPressed - stackCard id = " + cardStackEntry.getId(), null);
      if ("and_desktopPromo_stacked_01".equals(cardStackEntry.getId())) {
        DesktopPromoHelper.trackAction("saw_step_2");
      } else if ("and_desktopPromo_stacked_02".equals(cardStackEntry.getId())) {
        DesktopPromoHelper.trackAction("saw_step_3");
      }
    }
    card.advance();
  }
}
