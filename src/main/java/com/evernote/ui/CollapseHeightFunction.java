/*
 * Collapses a view by setting the height of its layout params to zero, as a shared stateless
 * function.
 */
package com.evernote.ui;

import android.view.ViewGroup;

import app.functional.UnaryFunction;

public final class CollapseHeightFunction implements UnaryFunction {
    public static final CollapseHeightFunction INSTANCE = new CollapseHeightFunction();

    private CollapseHeightFunction() {
    }

    @Override // app.functional.UnaryFunction
    public final Object invoke(Object obj) {
        // The argument must be a ViewGroup.LayoutParams, or the cast throws. The height is changed
        // in place and null is returned.
        ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) obj;
        String[] codes = WebActivity.PLUS_BILLING_ITEM_CODES;
        layoutParams.height = 0;
        return null;
    }
}
