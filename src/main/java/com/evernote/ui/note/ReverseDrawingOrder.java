/*
 * Makes a RecyclerView draw its children in reverse order, so earlier children are drawn last and
 * appear on top.
 */
package com.evernote.ui.note;

import androidx.recyclerview.widget.RecyclerView;

public final class ReverseDrawingOrder implements RecyclerView.ChildDrawingOrderCallback {

	public static final ReverseDrawingOrder INSTANCE = new ReverseDrawingOrder();

	private ReverseDrawingOrder() {
	}

	@Override
	public final int onGetChildDrawingOrder(int childCount, int index) {
		int dialogId = NoteRtePortraitFragment.DEFAULT_DIALOG_ID;
		// With 4 children, index 0 maps to 3 and index 3 maps to 0.
		return childCount - 1 - index;
	}
}
