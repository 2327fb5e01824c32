/*
 * A ScrollView that passes each scroll-position change, after the base class handles it, to every
 * listener in its list along with the new and old offsets.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class ObservableScrollView extends ScrollView {

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Listeners are called in list order; the field is protected, so subclasses or same-package
	 * code fill or replace it.
	 */
	protected List<ScrollListener> scrollListeners = new ArrayList<ScrollListener>();

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// The list can be set to null through the protected field.
		if(scrollListeners != null) {
			for(ScrollListener listener : scrollListeners) {
				listener.onScrolled(this, l, t, oldl, oldt);
			}
		}
	}
	
	/**
	 * x and y are the new horizontal and vertical scroll offsets; oldx and oldy are the previous
	 * ones.
	 */
	public interface ScrollListener {
		public void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
	}
}
