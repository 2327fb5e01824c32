/*
 * Draws a rectangular spotlight overlay. Each target's drawable is drawn, the overlay paint then
 * covers the whole canvas, and a green stroke rectangle is drawn around every target, enlarged and
 * kept inside the canvas edges. On the first draw it marks the owning dialog as drawn and asks it
 * to update. Its targets use plain rectangle shape drawables with zero bounds offsets.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IdRes;

import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.R;

import logging2.Logger2;

public class RectSpotlightView extends SpotlightView {
	protected static final Logger2 LOG = Logger2.forClass(RectSpotlightView.class);
	
	private Paint strokePaint;
	/**
	 * One dp margin that the border box keeps from every canvas edge.
	 */
	private int paddingPx;
	private int strokeWidth;
	private int strokeColor;
	
	private Rect spotlightBounds;
	
	public RectSpotlightView(Context context) {
		super(context);
		initPaints();
	}

	public RectSpotlightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public RectSpotlightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}
	
	private void initPaints() {
		float density = DisplayUtils.getDensity();
		paddingPx = (int) (1f * density);
		strokeWidth = (int) (3f * density);	// 3 dp wide
		// Low densities can truncate 3 dp to 0 px (density 0.3 gives 0.9, cast to 0), so the
		// stroke is kept at least 1 px wide.
		if(strokeWidth == 0){
			strokeWidth = 1;
		}

		strokeColor = 0xff2dbe60;

		strokePaint = new Paint();
		strokePaint.setColor(strokeColor);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStyle(Paint.Style.STROKE);
		
		spotlightBounds = new Rect();
	}
	
	@Override
	protected void drawGradientSpotlight(Drawable spotlightDrawable, Canvas canvas) {
		Rect bounds = spotlightDrawable.getBounds();
		GradientDrawable grd = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.spotlight);
		int mBorderWidth = bounds.width();
		int mBorderHeight = bounds.height();
		// The radius is half the diagonal: a 300x400 box gives sqrt(250000) = 500, halved to 250;
		// empty bounds give 0 and nothing is drawn.
		int horizontalGradientRadius = (int) ((float) Math.sqrt(
				mBorderHeight * mBorderHeight + mBorderWidth * mBorderWidth) / 2.0F);

		if(grd != null){
			grd.setBounds(bounds);
			if(horizontalGradientRadius > 0){
				grd.setGradientRadius(horizontalGradientRadius);
				grd.draw(canvas);
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// clear canvas for redraw
		for (SpotlightView.SpotlightTarget target : targets) {
			Drawable d = target.drawable;
			if (d != null) {
				d.draw(canvas);
			}
		}

		canvas.drawPaint(overlayPaint);

		for (SpotlightView.SpotlightTarget target : targets) {
			Drawable d = target.drawable;
			if(d != null && showBorder && borderEnabled){
				Rect bounds = d.getBounds();
				// The box grows by a fifth of the width and a sixth of the height in total, half
				// on each side.
				int accentWidth = (int)((float)bounds.width() / 5f);
				int accentHeight = (int)((float)bounds.height() / 6f);

				// create border using paint properties -- does not use drawable at all
				int left = bounds.left - (accentWidth/2);
				int top = bounds.top - (accentHeight/2);
				int right = bounds.right + (accentWidth/2);
				int bottom = bounds.bottom + (accentHeight/2);
				
				// scoot box as needed if it would be drawn off-screen
				int adjLeft = 0;
				int adjTop = 0;
				
				// Each adjustment moves both opposite edges inward by the larger overhang, so the
				// box shrinks evenly instead of sliding. Example: bounds 0,10 to 100,70 give
				// accents 20 and 10, box -10,5 to 110,75; with 1 px padding adjLeft is 11, giving
				// left 1 and right 99.
				if(left < paddingPx){
					adjLeft = paddingPx - left;
				}
				if(top < paddingPx){
					adjTop = paddingPx - top;
				}
				if(right > (canvas.getWidth() - paddingPx)){
					int overhang = right - (canvas.getWidth() - paddingPx);
					adjLeft = (overhang > adjLeft ? overhang : adjLeft);
				}
				if(bottom > (canvas.getHeight() - paddingPx)){
					int overhang = bottom - (canvas.getHeight() - paddingPx);
					adjTop = (overhang > adjTop ? overhang : adjTop);
				}
				
				spotlightBounds.set(left + adjLeft, top + adjTop, right - adjLeft, bottom - adjTop);
				canvas.drawRect(spotlightBounds, strokePaint);
			}
		}

		// Runs once: after the first frame the dialog learns the spotlight exists and refreshes if
		// it is already showing; skipped in the layout editor.
		if (firstDraw) {
			LOG.debug("first draw", null);
			firstDraw = false;
			if (!isInEditMode()) {
				SpotlightDialog dialog = spotlightDialog;
				dialog.spotlightDrawn = true;
				if (dialog.isShowing()) {
					dialog.updateSpotlight(false);
				}
			}
		}
	}

	public static class RectSpotlightTarget extends SpotlightTarget {

		public RectSpotlightTarget(Activity activity,
				View view,
				@IdRes int viewId) {
			// Rectangle shape drawable with no second drawable, tied to the given view or looked
			// up by viewId.
			super(activity, view, new ShapeDrawable(new RectShape()), null, viewId);
		}

		public RectSpotlightTarget(Activity activity, @IdRes int viewId) {
			super(activity, null, new ShapeDrawable(new RectShape()), null, viewId);
		}

		@Override
		protected void resetBounds() {
			// Rectangle targets use the view's bounds unchanged, with all four offsets zero.
			setBoundsOffsets(0, 0, 0, 0, false);
		}
	}
}
