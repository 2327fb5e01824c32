/*
 * Places a view in a full-size overlay on the window and positions a layout inside it from an
 * anchor or a secondary view. The Builder records the views and offsets. build() wraps the root
 * view in a FrameLayout it fills, adds that to the group chosen by contentParent, can make a click
 * on it dismiss, and registers a global layout listener that calls updatePosition after each
 * layout pass. dismiss detaches the listener and the container once and drops the references.
 */
package app.ai;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;

import com.obnevio.R;

import java.util.Locale;

/**
 * Shows a view in an overlay above the window and keeps a layout inside it
 * positioned relative to an anchor view.
 */
public class TooltipPopup {
	@IdRes
	int contentId;
	View secondaryView;
	View anchorView;
	private int offsetX;
	private int offsetY;
	private boolean alignRight;
	View rootView;
	ViewGroup parentGroup;

	Activity activity;
	FrameLayout container;

	// set once dismissed
	boolean shown;

	final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	int minWidth;

	TooltipPopup(Activity activity,
				 View anchor ) {
		this.activity = activity;
		Handler handler = new Handler();
		this.rootView = anchor;

		container = new FrameLayout(activity);


		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		// This width is subtracted from the secondary view's width when centring in alignRight
		// mode.
		minWidth = activity.getResources().getDimensionPixelOffset(R.dimen.save_note_icon_width);
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				updatePosition(TooltipPopup.this);
			}
		};
	}

	static void updatePosition(TooltipPopup o) {
		boolean ready;
		// Measures readiness on anchorView when it is set, and on secondaryView otherwise. Widths
		// are 0 before the first layout pass, so nothing moves until a later pass.
		if (o.anchorView != null)
			ready = o.contentParent().getWidth() > 0 && o.anchorView != null && o.anchorView.getWidth() > 0;
		else
			ready = o.contentParent().getWidth() > 0 && o.secondaryView != null && o.secondaryView.getWidth() > 0;

		if( ready ) {
			if( o.anchorView != null && o.container != null ) {
				// place the layout below the anchor
				Rect location = new Rect();
				// Uses the global coordinates of the anchor's visible part, so a partly clipped
				// anchor counts only what shows. The layout's top goes offsetY below that rect's
				// bottom.
				o.anchorView.getGlobalVisibleRect(location);

				// The contentId view must be a LinearLayout whose params are RelativeLayout
				// params, or the cast throws.
				LinearLayout layout = o.container.findViewById(o.contentId);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
						layout.getLayoutParams();

				layoutParams.leftMargin = location.left + o.offsetX;
				layoutParams.topMargin = location.bottom + o.offsetY;
				layout.setLayoutParams(layoutParams);
			} else if (o.alignRight && o.secondaryView != null && o.container != null) {
				int location[] = new int[2];
				o.secondaryView.getLocationInWindow(location);
				// Overwrites the builder's offsetX on every pass to centre a minWidth-wide layout
				// on the secondary view: a width of 120 and a minWidth of 48 give 36.
				o.offsetX = (o.secondaryView.getWidth() - o.minWidth) / 2;
				LinearLayout layout = o.container.findViewById(o.contentId);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
						layout.getLayoutParams();
				layoutParams.leftMargin = location[0] + o.offsetX;
				layoutParams.topMargin = location[1] + o.offsetY;
				layout.setLayoutParams(layoutParams);
			} else if (o.secondaryView != null && o.container != null) {
				int location[] = new int[2];
				o.secondaryView.getLocationInWindow(location);
				LinearLayout layout = o.container.findViewById(o.contentId);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
						layout.getLayoutParams();
				// Here the offsets are subtracted, moving the layout left and up from the
				// secondary view's corner: a location of (200, 400) with offsets 10 and 20 gives
				// margins of 190 and 380.
				layoutParams.leftMargin = location[0] - o.offsetX;
				layoutParams.topMargin = location[1] - o.offsetY;
				layout.setLayoutParams(layoutParams);
			}
		}
	}

	/** Up over the window: built and not dismissed yet. */
	public boolean isShowing() {
		return !shown;
	}

	public void dismiss() {
		// only dismiss once
		if( shown )
			return;
		shown = true;

		// Removes the same listener instance that build registered, from the same cached group's
		// observer.
		ViewTreeObserver vto = contentParent().getViewTreeObserver();
		if( vto != null && vto.isAlive()) {
			vto.removeOnGlobalLayoutListener(layoutListener);
		}

		// clean up anything that might retain a reference
		if( container != null ) {
			contentParent().removeView(container);
		}
		parentGroup = null;
		rootView = null;
	}

	ViewGroup contentParent() {
		// Computed once and cached. dismiss resets it, so the check runs again if this is called
		// afterwards.
		if (parentGroup == null) {
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			ViewGroup viewParent = decorView.findViewById(android.R.id.content);
			boolean isAufs;
			Context context = activity;
			String brand = Build.BRAND;
			String manufacturer = Build.MANUFACTURER;

			// on Chromium based devices the content view is used, otherwise the decor view
			isAufs = brand != null && brand.toLowerCase(Locale.US).contains("chromium") ||
					manufacturer != null && manufacturer.toLowerCase(Locale.US).contains("chromium") ||
					context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
			// A match in brand, in manufacturer or in the system feature selects the content
			// group. Lowercasing with Locale.US keeps the text match independent of the device
			// language.
			if (isAufs)
				parentGroup = viewParent;
			else
				parentGroup = decorView;
		}
		return parentGroup;
	}

	/**
	 * Builder for {@link TooltipPopup}.
	 */
	public static class Builder {
		private final Activity activity;

		@IdRes
		private int contentId;
		private View anchor;
		private View secondaryAnchor;
		// set once a content id or an anchor is given; build() returns null otherwise
		private boolean hasAnchor;
		private View offsetSource;
		private int offsetX;
		private int offsetY;
		private boolean alignRightFlag;
		private boolean cancelable;

		public Builder(Activity activity ) {
			this.activity = activity;
		}

		/** A tap on the overlay outside the tooltip's content dismisses it. */
		public Builder cancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder alignRight(boolean alignRight) {
			alignRightFlag = alignRight;
			return this;
		}

		public Builder contentId(@IdRes int id) {
			contentId = id;
			hasAnchor = true;
			return this;
		}

		public Builder offsetSource(View dialogParent) {
			this.offsetSource = dialogParent;
			return this;
		}

		public Builder offsetX(int offset) {
			offsetX = offset;
			return this;
		}

		public Builder offsetY(int offset) {
			offsetY = offset;
			return this;
		}

		public Builder secondaryAnchor(View view) {
			secondaryAnchor = view;
			hasAnchor = true;
			return this;
		}

		public Builder anchor(View anchor) {
			this.anchor = anchor;
			hasAnchor = true;
			return this;
		}

		public TooltipPopup build() {
			TooltipPopup result = null;
			// Unless contentId, anchor or secondaryAnchor was called, build returns null and
			// nothing is attached.
			if (hasAnchor) {
				// offsetSource becomes the root view; addView below throws if it already has a
				// parent.
				result = new TooltipPopup(activity, offsetSource);
				result.anchorView = anchor;
				result.secondaryView = secondaryAnchor;
				result.contentId = contentId;
				result.offsetX = offsetX;
				result.offsetY = offsetY;
				result.alignRight = alignRightFlag;
			}
			if (result != null) {
				result.shown = false;

				// point to the correct view group for adding the container
				ViewGroup parent = result.contentParent();

				// put the root view into the container, filling it
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// MATCH_PARENT makes the root view fill the whole container.
				result.container.addView(result.rootView, layoutParams);

				// add the container to the window
				parent.addView(result.container);
				if (cancelable) {
					final TooltipPopup popup = result;
					// Clicks handled by the container dismiss the popup. result is assigned twice
					// in this method, so the lambda needs a final copy to capture.
					result.container.setOnClickListener(v -> popup.dismiss());
				}

				// reposition whenever the layout changes
				ViewTreeObserver vto = result.contentParent().getViewTreeObserver();
				// Registered after the container is attached, so the first layout of the new
				// overlay triggers updatePosition.
				if (vto != null && vto.isAlive())
					vto.addOnGlobalLayoutListener(result.layoutListener);
			}
			return result;
		}
	}
}
