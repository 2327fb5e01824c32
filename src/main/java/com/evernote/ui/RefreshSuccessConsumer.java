/*
 * RxJava map step that logs a refresh result and returns it unchanged. A true result also sets the
 * holder's oemResult to TRUE; false leaves any earlier value in place.
 */
package com.evernote.ui;

import io.reactivex.functions.Function;

class RefreshSuccessConsumer implements Function {

	final HomeActivity.LaunchResults holder;

	RefreshSuccessConsumer(HomeActivity.LaunchResults holder) {
		this.holder = holder;
	}

	@Override
	public Object apply(Object thing) throws Exception {
		Boolean success = (Boolean) thing;
		HomeActivity.LOG.debug("refreshObs/refreshSuccess - JalriDex - " + success, null);
		if (success) {
			holder.oemResult = Boolean.TRUE;
		}
		return success;
	}
}
