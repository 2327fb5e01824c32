/*
 * Receives the outcome of an app update check started for a promotion whose link is an app update.
 * A positive result force-shows the promotion card for a non-null account, unless the promotion id
 * stored in SessionManager was clicked or the card is already force-shown. A failure or a negative
 * result blocks the card.
 */
package app.marketing;

import com.evernote.AppPrefs;
import com.evernote.client.Account2;
import com.evernote.client.SessionManager;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.util.AppUpdater;

class CardRefreshListener implements AppUpdater.UpdateListener {
    
    final Account2 account;
    
    CardRefreshListener(final Account2 account) {
        this.account = account;
    }
    
    @Override
    public void onFailure() {
        PromotionManager.blockPromotionCard();
    }
    
    @Override
    public void onResult(final boolean result) {
        if (result) {
            if (this.account != null && !AppPrefs.promoClickedIdsTable.getValue().contains(String.valueOf(SessionManager.getInstance().getSyncState())) && MessageManager.getInstance().getMessageState(MessageCard.CardType.PROMOTION_CARD) != MessageCard.CardState.FORCE_SHOWN) {
                MessageManager.getInstance().setMessageState(MessageCard.CardType.PROMOTION_CARD, MessageCard.CardState.FORCE_SHOWN, false);
                MessageManager.getInstance().refreshCardHolders();
            }
            return;
        }
        PromotionManager.blockPromotionCard();
    }
}
