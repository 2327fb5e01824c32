/*
 * Dialog button listener that starts LinkedInAuthActivity for result with request code 9, so the
 * fragment's result handling can match that code. If the fragment has no activity it only logs and
 * returns.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;

class LinkedInAuthDialogClickListener implements DialogInterface.OnClickListener {

	final ContextPreferenceFragment fragment;

	LinkedInAuthDialogClickListener(ContextPreferenceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ContextPreferenceFragment.LOGGER.debug("showLinkedInAuthenticationDialog - onClick called", null);
		// This is checked first because createIntent needs the activity as its context.
		if (fragment.activity == null) {
			ContextPreferenceFragment.LOGGER.error("showLinkedInAuthenticationDialog - getActivity() returned null; aborting", null);
			return;
		}
		Intent intent = LinkedInAuthActivity.createIntent(fragment.activity);
		fragment.startActivityForResult(intent, 9);
	}
}
