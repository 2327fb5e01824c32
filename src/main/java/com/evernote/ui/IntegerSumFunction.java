/*
 * Adds two boxed Integers and returns the boxed sum, usable as an RxJava reduce or scan step; a
 * null argument throws on unboxing.
 */
package com.evernote.ui;

import io.reactivex.functions.BiFunction;

class IntegerSumFunction implements BiFunction {

	IntegerSumFunction(SmartNotebookSettingsActivity smartNotebookSettingsActivity) {
	}

	@Override
	public Object apply(Object obj, Object obj2) throws Exception {
		return Integer.valueOf(((Integer) obj).intValue() + ((Integer) obj2).intValue());
	}
}
