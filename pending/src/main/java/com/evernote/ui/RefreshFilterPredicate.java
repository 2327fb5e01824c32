package com.evernote.ui;

import rxfunctions.ExistingFilePredicate;

class RefreshFilterPredicate implements ExistingFilePredicate {

	@Override
	public boolean test(Object obj) throws Exception {
		// Passes only true values; a null value fails on unboxing.
		Boolean success = (Boolean) obj;
		HomeActivity.LOG.debug("refreshObs(): filter:" + success, null);
		return success;
	}
}
