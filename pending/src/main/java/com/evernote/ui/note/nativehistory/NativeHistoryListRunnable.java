/*
 * Wraps a target and a kind into a Runnable that, when run, casts the target and passes it to one
 * of three static callbacks.
 */
package com.evernote.ui.note.nativehistory;

import com.evernote.ui.templates.gallery.TemplateGalleryFragment;
import com.obnevio.peltelio.views.InsertLatexDialog;

// Runs one of several single-target callbacks, chosen by kind.
public final class NativeHistoryListRunnable implements Runnable{

	public final Object target;
	public final int kind;
	public NativeHistoryListRunnable(Object target,int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		// Kinds 0 and 1 select their cases, and any other kind goes to the symbol grid setup. The
		// target must match the cast, or run throws ClassCastException.
		switch (this.kind) {
			case 0:
				NativeHistoryListFragment.handleLoadFailure((NativeHistoryListFragment)this.target);
				return;
			case 1:
				TemplateGalleryFragment.sendOpenWebViewEvent((TemplateGalleryFragment)this.target);
				return;
			default:
				InsertLatexDialog.setupSymbolGrid((InsertLatexDialog)this.target);
				return;
		}
	}
}
