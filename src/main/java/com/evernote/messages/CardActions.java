/*
 * Supplies the single "connect" action for the rich-link card. Its isAvailable call shows a
 * progress dialog that is stored on the owning RichLinkMessages. If the trial has expired, the
 * dialog is simply dismissed after a delay. Otherwise a Google Drive auth token is requested, and
 * RichLinkMessages.handleGoogleDriveResult handles the answer.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.ProgressDialog;

import com.evernote.client.Account2;
import com.evernote.note.composer.GoogleDriveAuth;
import com.evernote.util.AccountUtils;
import com.evernote.util.HandlerUtil;
import com.obnevio.R;

class CardActions implements CardViewCreator.CardSource {

  final RichLinkMessages richLinkMessages;
  final Activity activity;
  final MessageCard.CardType card;
  final Account2 account;

  CardActions(RichLinkMessages richLinkMessages, Activity activity, final MessageCard.CardType card, Account2 account) {
    this.richLinkMessages = richLinkMessages;
    this.activity = activity;
    this.card = card;
    this.account = account;
  }

  @Override
  public int size() {
    // There is exactly one action, so position 0 is the only valid index; getCardId returns null
    // for any other position.
    return 1;
  }

  @Override
  public String getCardId(int position) {
    switch (position) {
      case 0:
        return activity.getString(R.string.connect);
    }

    return null;
  }

  @Override
  public boolean isAvailable(int position) {
    // The dialog is kept on richLinkMessages rather than here because handleGoogleDriveResult
    // dismisses it and clears the field once the token request answers.
    richLinkMessages.mProgressDialog = new ProgressDialog(activity);
    richLinkMessages.mProgressDialog.setMessage(activity.getResources().getString(R.string.loading));
    richLinkMessages.mProgressDialog.show();

    RichLinkMessages.LOGGER.debug("getCardActions/actionTaken - called", null);
    if (AccountUtils.features().isTrialExpired()) {
      // No token is requested on this path; the dialog just closes after 1500 ms.
      HandlerUtil.postDelayed(1500, false, new Runnable() {

        @Override
        public void run() {
          richLinkMessages.mProgressDialog.dismiss();
        }
      });
    } else {
      RichLinkMessages.LOGGER.debug("getCardActions/actionTaken - calling getAuthToken", null);
      GoogleDriveAuth.getAuthToken(activity, account, true, true, new GoogleDriveAuth.NoOpResultCallback() {

        @Override
        public void onResult(GoogleDriveAuth.AuthResult result) {
          richLinkMessages.handleGoogleDriveResult(result, activity, card);
        }
      });
    }
    // Returns true on both paths, whatever the auth outcome turns out to be.
    return true;
  }
}
