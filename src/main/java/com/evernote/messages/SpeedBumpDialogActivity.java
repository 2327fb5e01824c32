/*
 * Dialog that offers a usage survey to accounts below Plus once they use half their quota.
 * SpeedBumpDialogProducer is the trigger: it decides eligibility, resets the card state and
 * launches the activity. The activity shows a title built from the Premium upload limit. It tracks
 * the seen, dismissed and accepted events under one context label. On accept, it opens the survey
 * page in WebActivity.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.Constants;
import com.evernote.AppPreferences.AccountLimitsCache;
import com.evernote.ui.WebActivity;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.QuotaInfo;
import com.obnevio.R;
import logging2.Logger2;
import app.image.ServiceLevel;

public class SpeedBumpDialogActivity extends MaterialDialogActivity {

  static {
    Logger2.forClass(SpeedBumpDialogActivity.class);
  }

  @SuppressWarnings("HardCodedStringLiteral")
  @Override
  public MessageCard.CardShowContext getDismissEvent() {
    return MessageCard.CardShowContext.SPEEDBUMP_PREMIUM;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The title is formatted with the Premium tier's upload limit, not the user's own limit.
    setTitleText(getString(R.string.speedbump_message_title,
        AccountLimitsCache.formatUploadLimit(ServiceLevel.PREMIUM)));

    setMessage(R.string.speedbump_message_body);

    Tracker.trackEvent(Tracker.getCategory(null), "saw_dialog", "ctxt_nearquota_dialog_50speedbump", null);

    setNegativeButton(R.string.no_thanks, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Tracker.trackEvent(Tracker.getCategory(null), "dismissed_dialog", "ctxt_nearquota_dialog_50speedbump", null);
        dismissDialog();
      }
    });

    setPositiveButton(R.string.take_survey, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Tracker.trackEvent(Tracker.getCategory(null), "accepted_survey", "ctxt_nearquota_dialog_50speedbump", null);
        // Without account info there is no service URL, so the dialog stays open and nothing is
        // launched.
        if(getAccount().getAccountInfo() == null) {
          return;
        }
        // The survey page lives under the account's own service URL.
        final String path = getAccount().getAccountInfo().getServiceUrl() + "/UsageSurvey.action";
        final String defaultServiceUrl = Constants.DEFAULT_SERVICE_URL;
        final Uri uri = Uri.parse(path);

        Intent i = WebActivity.createUriIntent(SpeedBumpDialogActivity.this, uri);
        i.putExtra("EXTRA_TITLE", getResources().getString(R.string.take_survey));
        startActivity(i);
        dismissDialog();
      }
    });
  }

  public static class SpeedBumpDialogProducer implements MessageTrigger {

    @Override
    public boolean wantToShow(Context context, Account2 account, MessageTrigger.TriggerPoint triggerPoint) {
      // Requires an existing account below Plus that uses at least 50% of its quota; a usage of 49
      // gives false and 50 gives true.
      return account != null &&
          !account.getAccountInfo().isPlusOrHigher() &&
          QuotaInfo.of(account.getAccountInfo()).getUsagePercent() >= 50;
    }

    @Override
    public void updateStatus(MessageManager messageManager, Account2 account, MessageCard.CardKey cardKey, Context context) {
      // Every status update resets the card to NOT_SHOWN with a count of 0, which clears any
      // record of earlier showings.
      messageManager.setMessageState(cardKey, MessageCard.CardState.NOT_SHOWN, false);
      messageManager.setMessageCount(cardKey, 0);
    }

    @Override
    public boolean showDialog(Context context, Account2 account, MessageCard.CardShowContext.CardShowInfo cardshowInfo) {
      Intent intent = new Intent(context, SpeedBumpDialogActivity.class);
      context.startActivity(intent);
      // Reports the dialog as shown as soon as the start is requested.
      return true;
    }
  }
}
