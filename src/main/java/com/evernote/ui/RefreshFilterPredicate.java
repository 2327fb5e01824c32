/*
 * RxJava filter that logs each refresh result and lets only true values through; a null element
 * throws on unboxing.
 */
package com.evernote.ui;

import io.reactivex.functions.Predicate;

class RefreshFilterPredicate implements Predicate {

	@Override
	public boolean test(Object obj) throws Exception {
		Boolean success = (Boolean) obj;
		HomeActivity.LOG.debug("refreshObs(): filter:" + success, null);
		return success;
	}
}
