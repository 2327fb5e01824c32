/*
 * A shared, stateless dialog click listener that dismisses the dialog whichever button was
 * pressed, so one instance can serve any dialog.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

	public static final DismissClickListener INSTANCE = new DismissClickListener();

	private DismissClickListener() {
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int num) {
		int flag = CeNoteFragment.DEFAULT_FLAG;
		dialogInterface.dismiss();
	}
}
