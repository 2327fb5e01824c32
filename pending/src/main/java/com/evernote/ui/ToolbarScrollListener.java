/*
 * Keeps the toolbar's arrow in step with the horizontal scroll position on every scroll change. It
 * also clears isAutoScrolling, so the first scroll event after an automatic scroll ends that
 * state.
 */
package com.evernote.ui;

import com.evernote.ui.widget.ObservableHorizontalScrollView;

class ToolbarScrollListener implements ObservableHorizontalScrollView.OnScrollChangedListener {

	final NoteEditorToolbar toolbar;

	ToolbarScrollListener(NoteEditorToolbar toolbar) {
		this.toolbar = toolbar;
	}

	@Override
	public void onScrollChanged(ObservableHorizontalScrollView ohsv, int l, int oldl, int t, int oldt) {
		toolbar.updateArrowView();
		NoteEditorToolbar noteEditorToolbar = toolbar;
		if (noteEditorToolbar.isAutoScrolling) {
			noteEditorToolbar.isAutoScrolling = false;
		}
	}
}
