/*
 * Places a view in an overlay on the activity's content area and keeps a layout inside it beside
 * an anchor. The Builder gathers the settings. build() wraps the root view in a FrameLayout, adds
 * that to the android.R.id.content group and registers a global layout listener, so updatePosition
 * runs after every layout pass. Positioning acts only when centered is set and the content group
 * and the anchor have been measured. dismiss undoes the attach steps once and drops the view
 * references.
 */
package app.ai;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;

/**
 * Shows a view in an overlay above the activity's content and keeps a layout inside it
 * lined up with an anchor view.
 */
public class PopupAnchor {
	@IdRes
	int contentId;
	private View offsetView;
	View anchorView;
	private boolean centered;
	private boolean arrowAtCenter;
	private float scale;
	private boolean dismissOnTouch;
	View rootView;
	ViewGroup parentGroup;

	FrameLayout container;

	// set once dismissed
	boolean shown;

	Activity activity;

	/**
	 * Kept in a field so that dismiss can unregister the same instance that build registered.
	 */
	final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	PopupAnchor(Activity activity,
				View anchor ) {
		this.activity = activity;
		Handler handler = new Handler();
		this.rootView = anchor;

		container = new FrameLayout(activity);

		// touches on the root view are consumed unless dismissOnTouch is set
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return !dismissOnTouch;
			}
		});

		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				updatePosition(PopupAnchor.this);
			}
		};
	}

	static void updatePosition(PopupAnchor o) {
		// Before the first layout pass these widths are 0, so the call does nothing and waits for
		// a later pass.
		boolean ready = o.contentParent().getWidth() > 0 && o.anchorView != null && o.anchorView.getWidth() > 0;

		if( ready && o.centered ) {
			if( o.anchorView != null && o.container != null ) {
					// line the layout up with the anchor
					int location[] = new int[2];
					o.anchorView.getLocationInWindow(location);

					// The contentId view must be a LinearLayout whose params are RelativeLayout
					// params; otherwise the cast throws.
					LinearLayout layout = o.container.findViewById(o.contentId);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
							layout.getLayoutParams();

					if( o.arrowAtCenter ) {
						float x = (o.anchorView.getWidth()/2.0f)*o.scale;
						if (o.offsetView != null) {
							ViewGroup.LayoutParams oLayoutParams = o.offsetView.getLayoutParams();
							oLayoutParams.width = o.anchorView.getWidth();
							oLayoutParams.height = o.anchorView.getHeight();
							o.offsetView.setLayoutParams(oLayoutParams);
						}
						// Puts the layout's right edge at the anchor's scaled midpoint. An anchor
						// at x 100 with width 40 and scale 1, and a layout 200 wide, give x 20 and
						// leftMargin -80, so the right edge lands at 120.
						layoutParams.leftMargin = (int) (location[0] - layout.getWidth() + x);
						// Centres the layout vertically on the anchor: an anchor at y 300 with
						// height 40 and a layout 100 high give 270.
						int y = location[1] + o.anchorView.getHeight()/2 - layout.getHeight()/2;
						Resources resource = o.activity.getResources();
						int resId = resource.getIdentifier("status_bar_height", "dimen", "android");
						int statusHeight = 0;
						if (resId > 0) {
							statusHeight = resource.getDimensionPixelSize(resId);
						}
						// Subtracts the status bar height, which is read by resource name and is 0
						// when that resource is missing. With a height of 60, the example margin
						// becomes 210.
						layoutParams.topMargin = y - statusHeight;
					} else
						layoutParams.leftMargin = location[0];
					layout.setLayoutParams(layoutParams);
			}
		}
	}

	public void dismiss() {
		// only dismiss once
		if( shown )
			return;
		shown = true;

		ViewTreeObserver vto = contentParent().getViewTreeObserver();
		if( vto != null && vto.isAlive()) {
			vto.removeOnGlobalLayoutListener(layoutListener);
		}

		// clean up anything that might retain a reference
		if( container != null ) {
			// Detaches the container from the same cached group it was added to, before
			// parentGroup is cleared below.
			contentParent().removeView(container);
		}
		parentGroup = null;
		rootView = null;
	}

	ViewGroup contentParent() {
		// Cached after the first lookup. dismiss clears it, so a later call looks the group up
		// again.
		if (parentGroup == null)
			parentGroup = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		return parentGroup;
	}

	public boolean isShowing() {
		// Returns false after dismiss, because the container then has no parent.
		return container != null && container.getParent() != null;
	}

	/**
	 * Builder for {@link PopupAnchor}.
	 */
	public static class Builder {
		private final Activity activity;

		@IdRes
		private int contentId;
		private View anchor;
		private View offsetSource;
		// set once a content id or an anchor is given; build() returns null otherwise
		private boolean centeredFlag;
		private View offsetView;
		private boolean centeredValue;
		private boolean arrowFlag;
		private float scaleValue;
		private boolean dismissFlag;

		public Builder(Activity activity ) {
			this.activity = activity;
		}

		public Builder dismissOnTouch(boolean dismiss) {
			this.dismissFlag = dismiss;
			return this;
		}

		public Builder scale(float scale) {
			// Values outside (0, 1] fall back to 1, so 0 or 1.5 both give 1. If scale is never
			// called, the popup gets 0 and the arrow offset in updatePosition is 0.
			if (scale <= 0.0f || scale > 1.0f) {
				scaleValue = 1.0f;
			} else {
				scaleValue = scale;
			}
			return this;
		}

		public Builder offsetView(View view) {
			offsetView = view;
			return this;
		}

		public Builder centered(boolean value) {
			this.centeredValue = value;
			return this;
		}

		public Builder contentId(@IdRes int id) {
			contentId = id;
			centeredFlag = true;
			return this;
		}

		public Builder offsetSource(View dialogParent) {
			this.offsetSource = dialogParent;
			return this;
		}

		public Builder arrowAtCenter(boolean arrow) {
			arrowFlag = arrow;
			return this;
		}

		public Builder anchor(View anchor) {
			this.anchor = anchor;
			centeredFlag = true;
			return this;
		}

		public PopupAnchor build() {
			PopupAnchor result = null;
			if (centeredFlag) {
				// offsetSource becomes the popup's root view. It is added to the container below,
				// and addView throws if it already has a parent.
				result = new PopupAnchor(activity, offsetSource);
				result.anchorView = anchor;
				result.contentId = contentId;
				result.centered = centeredValue;
				result.arrowAtCenter = arrowFlag;
				result.offsetView = offsetView;
				result.scale = scaleValue;
				result.dismissOnTouch = dismissFlag;
			}
			if (result != null) {
				result.shown = false;

				// point to the correct view group for adding the container
				ViewGroup parent = result.contentParent();

				// put the root view into the container
				result.container.addView(result.rootView);

				// add the container to the window
				parent.addView(result.container);

				// reposition whenever the layout changes
				ViewTreeObserver vto = result.contentParent().getViewTreeObserver();
				// Registers on the content group's observer, which is the same one dismiss removes
				// the listener from.
				if (vto != null && vto.isAlive())
					vto.addOnGlobalLayoutListener(result.layoutListener);
			}
			return result;
		}
	}
}
