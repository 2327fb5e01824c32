package com.evernote.ui;

import rxfunctions.Function2;

class RefreshSuccessConsumer implements Function2 {

	final HomeActivity.LaunchState holder;

	RefreshSuccessConsumer(HomeActivity.LaunchState holder) {
		this.holder = holder;
	}

	@Override
	public Object apply(Object thing) throws Exception {
		Boolean success = (Boolean) thing;
		HomeActivity.LOGGER.debug("refreshObs/refreshSuccess - JalriDex - " + success, null);
		// Only a true result is recorded; false leaves oemResult as it was. The value is passed
		// through unchanged.
		if (success) {
			holder.oemResult = Boolean.TRUE;
		}
		return success;
	}
}
