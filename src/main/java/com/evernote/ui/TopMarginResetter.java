/*
 * Stateless singleton function that sets the top margin to zero when the layout params carry
 * margins. Other params are left untouched, and the function always returns null.
 */
package com.evernote.ui;

import android.view.ViewGroup;

import app.functional.UnaryFunction;

public final class TopMarginResetter implements UnaryFunction {

	public static final TopMarginResetter INSTANCE = new TopMarginResetter();

	@Override
	public final java.lang.Object invoke(java.lang.Object obj){
		ViewGroup.LayoutParams params = (ViewGroup.LayoutParams) obj;
		String[] strArr = WebActivity.PLUS_BILLING_ITEM_CODES;
		if (params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) params).topMargin = 0;
		}
		return null;
	}

	private TopMarginResetter() {}
}
