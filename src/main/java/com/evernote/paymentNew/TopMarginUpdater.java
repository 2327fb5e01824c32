/*
 * A layout-params callback that sets the top margin to the stored pixel value. Params without
 * margin support are left unchanged, and the call always returns null.
 */
package com.evernote.paymentNew;

import android.view.ViewGroup;

import kotlin.jvm.functions.Function1;

public final class TopMarginUpdater implements Function1 {
    public final int topMargin;

    public TopMarginUpdater(int topMargin) {
        this.topMargin = topMargin;
    }

    @Override
    public final Object invoke(Object layoutParams) {
        ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) layoutParams;
        int margin = this.topMargin;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = margin;
        }

        return null;
    }
}
