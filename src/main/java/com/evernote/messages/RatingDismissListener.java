/*
 * When the dismiss control is tapped, dismisses the overall rating card at once for the card's
 * account, then records an app-rater dismissal event.
 */
package com.evernote.messages;

import android.view.View;

import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker;

class RatingDismissListener implements View.OnClickListener {

  final OverallRatingsCard.OverallRatingCardView ratingCard;
  final AccountInfo2 account;

  RatingDismissListener(OverallRatingsCard.OverallRatingCardView cardView, AccountInfo2 accountInfo) {
    this.ratingCard = cardView;
    this.account = accountInfo;
  }

  @Override
  public void onClick(View view) {
    MessageManager.getInstance().dismissCardNow(account.getAccount(), ratingCard.cardState, true);
    Tracker.trackEvent("app_rater", "dismissed_app_rater", "", null);
  }

}
