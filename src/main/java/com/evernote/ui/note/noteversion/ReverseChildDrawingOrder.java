/*
 * Makes a RecyclerView draw its children from last to first, using one shared instance that holds
 * no state.
 */
package com.evernote.ui.note.noteversion;

import androidx.recyclerview.widget.RecyclerView;

// Draws children in reverse order.
public final class ReverseChildDrawingOrder implements RecyclerView.ChildDrawingOrderCallback {

	public static final ReverseChildDrawingOrder INSTANCE = new ReverseChildDrawingOrder();

	private ReverseChildDrawingOrder() {
	}

	@Override
	public final int onGetChildDrawingOrder(int i, int i2) {
		// With a child count of 4, drawing index 0 maps to child 3 and index 3 maps to child 0.
		return (i - 1) - i2;
	}
}
