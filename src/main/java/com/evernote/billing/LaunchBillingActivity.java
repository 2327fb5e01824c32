/*
 * Acts as a short-lived launcher: it records any upgrade entry-point offer code and shows a
 * cancelable loading dialog. A background thread then starts either the tier carousel, when the
 * account has info, or a web screen for a payment URI taken from the intent. Afterwards, and also
 * when the dialog is cancelled, the activity finishes by posting mFinishRunnable to the Handler
 * created in onCreate.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.evernote.constants.Constants;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.EvernoteActivity;
import com.evernote.util.OfferTracker;
import com.obnevio.R;

import app.image.ServiceLevel;

import logging2.Logger2;

public class LaunchBillingActivity extends EvernoteActivity {
  protected static final Logger2 LOGGER = Logger2.forClass(LaunchBillingActivity.class);

  private static final int DLG_LOADING = 1;
  public static final String UPGRADE_PREMIUM_ENTRY_POINT = "upgrade_premium_entry_point";

  /**
   * Created in onCreate on the main thread, so runnables posted to it from the worker thread or
   * the dialog listener run on the main thread.
   */
  Handler mHandler;

  final Runnable mFinishRunnable = new Runnable() {
    @Override
    public void run() {
      finish();
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mHandler = new Handler();
    Intent intent = getIntent();

    if (intent != null) {
      // Reads the literal key, the same string as UPGRADE_PREMIUM_ENTRY_POINT. A missing or empty
      // value records nothing, and a present one is stored under the tracker key that
      // ENPurchaseServiceClient later reads as the offer code.
      final String offerCodePremiumUpgrade = intent.getStringExtra("upgrade_premium_entry_point");

      if (!TextUtils.isEmpty(offerCodePremiumUpgrade)) {
        OfferTracker.track(this, offerCodePremiumUpgrade, "action.tracker.upgrade_to_premium");
        LOGGER.debug("upgradePremiumEntryPoint:" + OfferTracker.getOffer(this, "action.tracker.upgrade_to_premium"),null);
      }
    }

    // The dialog is shown before the worker starts and is built by onCreateDialog for DLG_LOADING.
    showDialog(DLG_LOADING);

    new Thread(new Runnable() {
      @Override
      public void run() {
        if (getAccount().getInfo() != null) {
          Intent intent =  NewTierCarouselActivity.newIntent(getAccount(), LaunchBillingActivity.this, true, ServiceLevel.PREMIUM, "mktg_old_emails");
          startActivity(intent);
        } else {

          // The payment URI is followed only when the account has no info, and an intent with no
          // data starts nothing.
          if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            String addPaymentUrlString = uri.toString();
            if (addPaymentUrlString != null && addPaymentUrlString.contains("Checkout.action")) {
              // Every occurrence is replaced, so a path ending in Checkout.action?plan=x becomes
              // one ending in subscriptions?plan=x.
              addPaymentUrlString = addPaymentUrlString.replace("Checkout.action", "subscriptions");
              uri = Uri.parse(addPaymentUrlString);
            }

            // A URI whose host fails the Evernote host check opens nothing, but the activity still
            // finishes.
            if(Constants.isEvernoteHost(uri.getHost())) {
                Intent paymentInfoIntent = WebActivity.createUriIntent(LaunchBillingActivity.this, uri);
                startActivity(paymentInfoIntent);
            }
          }
        }

        // finish is posted back to the main thread rather than called from the worker, and it runs
        // whichever branch was taken.
        mHandler.post(mFinishRunnable);
      }
    }

    ).start();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;

    switch (id) {
      case DLG_LOADING: {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.please_wait));
        pd.setIndeterminate(true);
        // Cancelling posts the same finish runnable but does not stop the worker thread.
        pd.setCancelable(true);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            mHandler.post(mFinishRunnable);
          }
        });

        dialog = pd;
        break;
      }
    }

    return dialog;
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

}
