/*
 * Activates the editor toolbar on the first touch while it is inactive. touchHandled, cleared on
 * focus loss, keeps later touches from activating it again.
 */
package com.evernote.ui;

import android.view.MotionEvent;
import android.view.View;

class NewNoteTouchListener implements View.OnTouchListener {

	final NewNoteFragment fragment;

	NewNoteTouchListener(NewNoteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!fragment.toolbarController.isActive() && !fragment.touchHandled) {
			fragment.touchHandled = true;
			fragment.toolbarController.activate();
		}
		// Returning false leaves the event to the view's normal touch handling.
		return false;
	}
}
