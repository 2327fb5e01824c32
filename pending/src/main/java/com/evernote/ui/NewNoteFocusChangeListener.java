/*
 * Reacts to focus changes in the note editor by refreshing the options menu and toolbar state on
 * every change. On gain it notifies the composer; on loss it clears touchHandled and may refresh
 * an active toolbar.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.obnevio.peltelio.note.PelteLioFragment;

class NewNoteFocusChangeListener implements View.OnFocusChangeListener {

	final NewNoteFragment fragment;

	NewNoteFocusChangeListener(NewNoteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		((EvernoteFragmentActivity) fragment.mActivity).invalidateOptionsMenu();
		if (hasFocus) {
			fragment.composer.onFocusGained();
		} else {
			// Clearing touchHandled lets the touch listener activate the toolbar again on the next
			// touch.
			fragment.touchHandled = false;
			if (fragment.canShowTutorial() && fragment.toolbarController.isActive()) {
				fragment.toolbarController.refresh(fragment.composer instanceof RichTextComposerCe);
			}
		}
		fragment.refreshToolbarState();
		// A PelteLioFragment's formatting bar is enabled exactly while the editor holds focus.
		if (fragment instanceof PelteLioFragment) {
			((PelteLioFragment) fragment).setFormattingBarEnabled(hasFocus);
		}
	}
}
