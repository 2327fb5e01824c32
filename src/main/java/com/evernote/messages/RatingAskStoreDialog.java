/*
 * Activity that asks the user to rate the app in the store and tracks seen, accepted and dismissed
 * events.
 */
package com.evernote.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.common.util.MarketUtils;
import com.evernote.ui.EvernoteActivity;
import com.obnevio.R;

import logging2.Logger2;

public class RatingAskStoreDialog extends EvernoteActivity {

  protected static final Logger2 LOGGER = Logger2.forClass(RatingAskStoreDialog.class);
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Tracker.trackEvent("app_rater", "saw_store_prompt", "", null);
    setContentView(R.layout.ratings_ask_store_dialog_layout);
    findViewById(R.id.rate_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // If no rate intent is available, setFlags throws. The exception is caught and logged,
          // the accepted event is skipped, and the dialog still closes.
          Intent intent = MarketUtils.getRateAppIntent(
            RatingAskStoreDialog.this, MarketUtils.MarketStore.EVERNOTE);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          Tracker.trackEvent("app_rater", "accepted_store_prompt", "", null);
        } catch (Exception ex) {
          LOGGER.error("onClick():startActivity error:",ex);
        }
        // Finishes whether or not the store opened.
        finish();
      }
    });
    findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Tracker.trackEvent("app_rater", "dismissed_store_prompt", "", null);
        finish();
      }
    });
  }
}
