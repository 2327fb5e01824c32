package com.evernote.paymentNew;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Fits the payment screen's title bar, tabs and content around the system bars (see applyWindowInsets). */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final MultiTabPaymentActivity activity;

    public InsetsListener(MultiTabPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        return MultiTabPaymentActivity.applyWindowInsets(activity, view, windowInsets);
    }
}
