/*
 * A ClickableSpan that opens the product's agreementUrl in WebActivity, started from the held
 * NewPaymentFragment. Any exception while the intent is built or started is logged under
 * NewPaymentFragment's logger and does not reach the click handler.
 */
package com.evernote.payment;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.ui.WebActivity;
import com.evernote.ui.new_tier.Product;

class AgreementClickableSpan extends ClickableSpan{

    final NewPaymentFragment fragment;
    final Product product;

    AgreementClickableSpan(NewPaymentFragment fragment1, Product product1){
        fragment = fragment1;
        product = product1;
    }


    @Override
    public void onClick(@NonNull View widget){
        // A failure here is only logged, so the tap opens nothing and the span stays usable for
        // later taps.
        try {
            NewPaymentFragment fragment1 = fragment;
            Intent intent = WebActivity.createUriIntent(fragment1.getContext(), Uri.parse(product.agreementUrl));
            fragment1.startActivity(intent);
        } catch (Exception e) {
            logging2.Logger2.forClass(NewPaymentFragment.class).error("open products agreement exception!", e);
        }
    }
}
