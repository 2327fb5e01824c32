/*
 * Handles clicks on the toolbar's scroll arrow by scrolling fully to the side given by
 * scrollDirection. It then disables the arrow for 300 ms, until enableArrowRunnable runs.
 */
package com.evernote.ui;

import android.view.View;

class ToolbarArrowClickListener implements View.OnClickListener {

	final NoteEditorToolbar toolbar;

	ToolbarArrowClickListener(NoteEditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void onClick(View v) {
		int shift = 0;
		NoteEditorToolbar noteEditorToolbar = toolbar;
		int i = noteEditorToolbar.scrollDirection;
		// -1 maps to the platform's FOCUS_LEFT (17) and 1 to FOCUS_RIGHT (66). Any other value
		// means there is nothing to scroll, so the arrow is hidden (8 is GONE).
		if (i == -1) {
			shift = 17;
		} else if (i == 1) {
			shift = 66;
		} else {
			NoteEditorToolbar.LOGGER.error("mArrowView clicked when the scroll view is unscrollable", null);
			toolbar.arrowView.setVisibility(8);
			return;
		}
		noteEditorToolbar.scrollView.fullScroll(shift);
		// Disabling the arrow stops repeated clicks while the full scroll is still running.
		toolbar.arrowView.setEnabled(false);
		NoteEditorToolbar noteEditorToolbar2 = toolbar;
		noteEditorToolbar2.arrowView.postDelayed(noteEditorToolbar2.enableArrowRunnable, 300L);
	}
}
