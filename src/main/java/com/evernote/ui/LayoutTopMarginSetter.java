/*
 * Function object that sets the top margin of the LayoutParams passed to invoke and returns null.
 */
package com.evernote.ui;

import android.view.ViewGroup;

import app.functional.UnaryFunction;

public final class LayoutTopMarginSetter implements UnaryFunction {
    public final int topMargin;

    @Override
    public final Object invoke(Object value) {
        int topMargin = this.topMargin;
        ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) value;
        String[] billingItemCodes = WebActivity.PLUS_BILLING_ITEM_CODES;
        // Plain LayoutParams have no margins, so they are left unchanged. An argument that is not
        // a LayoutParams at all still throws at the cast above.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
        }
        return null;
    }

    public LayoutTopMarginSetter(int topMargin) {
        this.topMargin = topMargin;
    }
}
