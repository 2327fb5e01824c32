/*
 * A Spinner that notifies an optional VoidCallback each time it is clicked.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class ListenerSpinner extends Spinner {

	private VoidCallback listener;

	public ListenerSpinner(Context context) {
		super(context);
	}

	@Override
	public boolean performClick() {
		// The listener fires before super.performClick, so it runs before the spinner opens its
		// choices.
		if (listener != null) listener.onDone();
		return super.performClick();
	}

	public ListenerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListenerSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSpinnerEventsListener(VoidCallback listener) {
		this.listener = listener;
	}
}
