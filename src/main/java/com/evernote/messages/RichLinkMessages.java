/*
 * Message-card producer for the card that asks the user to connect Google Drive. Title, body, icon
 * and custom card are empty; the card's content is its single action from CardActions, which
 * shares mProgressDialog with this class. updateStatus moves the card among BLOCKED, NOT_SHOWN and
 * COMPLETE based on the feature gate and on whether a Drive account name is stored.
 * handleGoogleDriveResult finishes the connect flow that CardActions starts.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.note.composer.GoogleDriveAuth;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.FeatureGate;
import com.evernote.util.HandlerUtil;
import logging2.Logger2;

public class RichLinkMessages implements CardProducer {

  protected static final Logger2 LOGGER = Logger2.forClass(RichLinkMessages.class);

  /**
   * Created and shown by CardActions.isAvailable; dismissed and set to null by
   * handleGoogleDriveResult.
   */
  protected ProgressDialog mProgressDialog;

  @Override
  public void shown(Context context, Account2 account, MessageCard.CardType cardType) {
    LOGGER.debug("shown - called for card = " + cardType.getId(), null);
  }

  @Override
  public void dismissed(Context context, Account2 account, MessageCard.CardType cardType, boolean actionTaken) {
    LOGGER.debug("dismissed - called for card = " + cardType.getId(), null);
  }

  @Override
  public String getHighlightableBodyText(Context context, Account2 account, MessageCard.CardType cardType) {
    return null;
  }

  @Override
  public int getIcon(Context context, Account2 account, MessageCard.CardType card) {
    return 0;
  }

  @Override
  public String getTitle(Context context, Account2 account, MessageCard.CardType card) {
    return null;
  }

  @Override
  public String getBody(Context context, Account2 account, MessageCard.CardType card) {
    return null;
  }

  @Override
  public CardViewCreator.CardSource getCardActions(Activity mainActivity, Account2 account, final MessageCard.CardType cardType) {
    return new CardActions(this, mainActivity, cardType, account);
  }

  @Override
  public CardViewCreator getCustomCard(Activity mainActivity, Account2 account, MessageCard.CardType card) throws Exception {
    return null;
  }

  @Override
  public void updateStatus(MessageManager messageManager, Account2 account, MessageCard.CardKey cardKey, Context context) {
    // Three outcomes: the feature being off gives BLOCKED, and a stored Drive account name gives
    // COMPLETE. Otherwise a card left BLOCKED is reopened as NOT_SHOWN, and any other state is
    // kept.
    if (!AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.RICH_LINKS, account)) {
      LOGGER.debug("updateStatus - RICH_LINKS feature is not enabled; setting card status to BLOCKED", null);

      messageManager.setMessageState(cardKey, MessageCard.CardState.BLOCKED, false);
    } else {
      final String userId = GoogleDriveAuth.getAccountName(account);
      if (!TextUtils.isEmpty(userId)) {
        LOGGER.debug("updateStatus - for RICH_LINKS card Google Drive account name is not empty; setting card state to COMPLETE", null);
        messageManager.setMessageState(cardKey, MessageCard.CardState.COMPLETE, false);
      } else if (messageManager.getMessageState(cardKey) == MessageCard.CardState.BLOCKED) {
        LOGGER.debug("updateStatus - for RICH_LINKS card setting state to NOT_SHOWN", null);
        messageManager.setMessageState(cardKey, MessageCard.CardState.NOT_SHOWN, false);
      }
    }
  }

  @Override
  public boolean wantToShow(Context context, Account2 account, MessageCard.CardType card) {
    // The card is hidden while the network is unreachable and wanted otherwise.
    if (DisplayUtils.isNetworkUnreachable(context)) {
      LOGGER.debug("wantToShow - network unreachabled for card id = " + card.getId(), null);

      return false;
    }

    return true;
  }

  protected void handleGoogleDriveResult(final GoogleDriveAuth.AuthResult result, final Activity mainActivity, final MessageCard.CardType cardType) {
    LOGGER.debug("handleGoogleDriveResult - called", null);
    // Posted to the main thread because the work dismisses a dialog and starts an activity.
    HandlerUtil.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // A failed dismiss, such as on a dialog already cleared to null, is caught and logged, so
        // the token handling below still runs.
        try {
          mProgressDialog.dismiss();
          mProgressDialog = null;
        } catch (Exception e) {
          LOGGER.error("handleGoogleDriveResult - error dismissing progress dialog: ", e);
        }

        try {
          LOGGER.debug("handleGoogleDriveResult - auth token is empty = " + TextUtils.isEmpty(result.token), null);
          // A non-empty token marks the card COMPLETE and opens the new-note screen with the
          // attachment option highlighted; an empty token shows the connection error toast
          // instead.
          if (!TextUtils.isEmpty(result.token)) {
            MessageManager.getInstance().setMessageState(cardType, MessageCard.CardState.COMPLETE, false);
            final Intent fabIntent = new Intent("com.obnevio.action.CREATE_NEW_NOTE");
            fabIntent.putExtra("extra_highlight_attachment", true);
            mainActivity.startActivity(fabIntent);
          } else {
            GoogleDriveAuth.showConnectionErrorToast(result);
          }
        } catch (Exception e) {
          LOGGER.error("handleGoogleDriveResult - error handling response: ", e);
        }
      }
    });
  }
}
