/*
 * A layout-params callback that sets a view's height to 56dp, converted to pixels for the
 * activity, plus an extra pixel amount such as the status bar inset. It always returns null as its
 * unit result.
 */
package com.evernote.paymentNew;

import android.view.ViewGroup;

import kotlin.jvm.functions.Function1;
import app.helper.CommonUtils;

public final class ToolbarHeightUpdater implements Function1 {
    public final MultiTabPaymentActivity activity;
    public final int extraHeight;

    public ToolbarHeightUpdater(MultiTabPaymentActivity activity, int extraHeight) {
        this.activity = activity;
        this.extraHeight = extraHeight;
    }

    @Override
    public final Object invoke(Object layoutParams) {
        MultiTabPaymentActivity context = this.activity;
        int height = this.extraHeight;
        ((ViewGroup.LayoutParams) layoutParams).height = CommonUtils.dpToPx(context, 56.0F) + height;
        return null;
    }
}
