/*
 * Wraps a startActivity call on the given activity with the given intent, so the launch can be
 * posted or scheduled to run later.
 */
package com.evernote.ui;

import android.content.Intent;

class StartActivityRunnable implements Runnable {

	final ContractNoUiActivity activity;
	final Intent intent;

	StartActivityRunnable(ContractNoUiActivity contractNoUiActivity, Intent intent) {
		this.activity = contractNoUiActivity;
		this.intent = intent;
	}

	@Override
	public void run() {
		activity.startActivity(intent);
	}
}
