/*
 * Clickable span for the terms-of-service text on the payment screen. A tap opens a fixed terms
 * page in WebActivity, and the span is drawn in the paint's link color with an underline.
 */
package com.obnevio.wallet;

import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.ui.WebActivity;

class TermsClickableSpan2 extends ClickableSpan {

  final WalletPaymentActivity activity;

  TermsClickableSpan2(WalletPaymentActivity walletPaymentActivity) {
    activity = walletPaymentActivity;
  }

  @Override
  public void onClick(@NonNull View view) {
    activity.startActivity(WebActivity.createUriIntent(
        activity,
        Uri.parse("https://www.notes-app.example/new/legal/tos/")
    ));
  }

  @Override
  public void updateDrawState(@NonNull TextPaint ds) {
    ds.setColor(ds.linkColor);
    ds.setUnderlineText(true);
  }
}
