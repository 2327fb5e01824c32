/*
 * After a successful web purchase, starts a sync for the logged-in account and then calls
 * onPostWebPurchase on the UI thread. When no account is logged in, or anything throws, it only
 * logs.
 */
package com.evernote.ui;

import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;

class UpgradeSuccessRunnable implements Runnable {

	final WebActivity activity;

	UpgradeSuccessRunnable(WebActivity webActivity) {
		this.activity = webActivity;
	}

	@Override
	public void run() {
		try {
			if (!activity.getAccount().isLoggedIn()) {
				WebActivity.LOGGER.error("upgradeSuccessCallback - account is not logged in", null);
			} else {
				AccountInfo2 accountInfo2 = activity.getAccount().getAccountInfo();
				SyncService.startSync(EvernoteService.getSession(activity, accountInfo2));
				// onPostWebPurchase is reached only after getSession and startSync returned
				// without throwing.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.onPostWebPurchase();
					}
				});
			}
		} catch (Exception e) {
			WebActivity.LOGGER.error("upgradeSuccessCallback - exception thrown: ", e);
		}
	}
}
