/*
 * Layout-params function that sets the height to 56dp converted to pixels, plus the extra pixel
 * amount given at construction.
 */
package com.evernote.payment;

import android.view.ViewGroup;

import app.functional.UnaryFunction;
import app.helper.CommonUtils;

public final class HeightUpdater implements UnaryFunction {
    public final NewPaymentActivity $activity;
    public final int $extraHeight;

    public HeightUpdater(NewPaymentActivity newPaymentActivity, int i) {
        this.$activity = newPaymentActivity;
        this.$extraHeight = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // Callers must pass a ViewGroup.LayoutParams, which is changed in place; invoke always
        // returns null.
        ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) obj;
        // 56dp toolbar height plus the extra inset
        params.height = CommonUtils.dpToPx(this.$activity, 56.0F) + this.$extraHeight;
        return null;
    }
}
