/*
 * Function object that sets the height of the LayoutParams passed to invoke to a fixed value and
 * returns null. An argument that is not a ViewGroup.LayoutParams throws ClassCastException at the
 * cast.
 */
package com.evernote.ui;

import android.view.ViewGroup;

import app.functional.UnaryFunction;

public final class LayoutHeightSetter implements UnaryFunction {
    public final int height;

    @Override
    public final Object invoke(Object value) {
        int height = this.height;
        ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) value;
        String[] billingItemCodes = WebActivity.PLUS_BILLING_ITEM_CODES;
        params.height = height;
        return null;
    }

    public LayoutHeightSetter(int height) {
        this.height = height;
    }
}
