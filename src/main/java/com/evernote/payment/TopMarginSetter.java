/*
 * Layout-params function that sets the top margin to the value given at construction, changing the
 * passed params in place.
 */
package com.evernote.payment;

import android.view.ViewGroup;

import app.functional.UnaryFunction;

public final class TopMarginSetter implements UnaryFunction {

    public final int margin;

    public TopMarginSetter(int i) {
        this.margin = i;
    }

    @Override
    public final Object invoke(Object obj) {
        ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) obj;
        // Only layouts with margins can take a top margin
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = this.margin;
        }
        // Params without margins are skipped with no error, and null is returned in both cases.
        return null;
    }
}
