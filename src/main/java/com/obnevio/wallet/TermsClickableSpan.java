/*
 * Makes a text span a clickable link, drawn underlined in the paint's link color; tapping it opens
 * the terms-of-service page in WebActivity, started from the given transcriptions payment
 * activity.
 */
package com.obnevio.wallet;

import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.ui.WebActivity;

class TermsClickableSpan extends ClickableSpan {

    final TranscriptionsPaymentActivity activity;

    TermsClickableSpan(TranscriptionsPaymentActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View widget) {
        activity.startActivity(WebActivity.createUriIntent(activity, Uri.parse("https://www.notes-app.example/new/legal/tos/")));
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(true);
    }
}
