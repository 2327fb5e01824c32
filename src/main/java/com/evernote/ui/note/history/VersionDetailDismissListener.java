/*
 * A shared, stateless dialog click listener that dismisses the dialog whichever button is pressed,
 * so one instance can be attached to any number of dialogs.
 */
package com.evernote.ui.note.history;

import android.content.DialogInterface;

public final class VersionDetailDismissListener implements DialogInterface.OnClickListener {

	public static final VersionDetailDismissListener INSTANCE = new VersionDetailDismissListener();

	private VersionDetailDismissListener() {
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int num) {
		int flag = VersionDetailFragment.DEFAULT_FLAG2;
		dialogInterface.dismiss();
	}
}
