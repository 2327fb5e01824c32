/*
 * Message trigger for promo codes. It wants to show only at BEFORE_FLE or an ACTIVITY_TRIGGERS
 * point, and only when the account has an unused, verified, applicable promo. Showing it launches
 * the first unused promo. updateStatus does nothing.
 */
package com.evernote.messages;

import android.content.Context;

import com.evernote.client.Account2;
import com.evernote.util.PromoCodeManager;
import com.evernote.util.PromoUtil;

import java.util.ArrayList;

public class PromoCodeProducer implements MessageTrigger{

  @Override
  public void updateStatus(MessageManager messageManager, Account2 account, MessageCard.CardKey cardKey, Context context) {
  }

  @Override
  public boolean showDialog(Context context, Account2 account, MessageCard.CardShowContext.CardShowInfo showInfo) {
    PromoCodeManager manager = PromoCodeManager.getInstance(context);
    // The cast assumes the manager returns an ArrayList. An empty list returns false and launches
    // nothing.
    ArrayList<PromoCodeManager.Promo> promos = (ArrayList<PromoCodeManager.Promo>) manager.getUnusedPromos(account);
    if (promos.size()==0) return false;
    PromoUtil.launchPromoIntent(context,promos.get(0));
    return  true;
  }

  @Override
  public boolean wantToShow(Context context, Account2 account, TriggerPoint triggerPoint) {
    if ( !(TriggerPoint.BEFORE_FLE.equals(triggerPoint) || ACTIVITY_TRIGGERS.contains(triggerPoint)))
      return false;
    PromoCodeManager manager = PromoCodeManager.getInstance(context);
    return manager.hasUnusedVerifiedApplicablePromo(account);
  }

}
