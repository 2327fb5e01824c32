package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Dims the screen of a {@link SpotlightDialog} but for its targets: each target's shape is drawn
 * first and the overlay is drawn only where nothing was (SRC_OUT), which leaves the targets
 * uncovered. A target's bounds follow its view once the window is laid out.
 */
public class SpotlightView extends View {

    protected final List<SpotlightTarget> targets = new ArrayList<>();
    protected Paint overlayPaint;
    /** Whether borders are drawn now; borderEnabled says whether a target asked for one. */
    protected boolean showBorder = true;
    protected boolean borderEnabled;
    protected boolean firstDraw = true;
    protected SpotlightDialog spotlightDialog;

    private final List<Spotlight> spotlights = new ArrayList<>();
    private final int[] location = new int[2];

    public SpotlightView(Context context) {
        super(context);
        init();
    }

    public SpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpotlightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        overlayPaint = new Paint();
        overlayPaint.setColor(Color.argb(0xB3, 0, 0, 0));
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // SRC_OUT needs the view's own layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    void setSpotlightDialog(SpotlightDialog dialog) {
        spotlightDialog = dialog;
    }

    /** Adds a target and follows its view's bounds in the window. */
    public void addTarget(SpotlightTarget target, Window window) {
        targets.add(target);
        if (target.highlight) {
            borderEnabled = true;
        }
        Spotlight spotlight = new Spotlight(target);
        spotlights.add(spotlight);
        spotlight.layoutListener = new SpotlightLayoutListener(spotlight, targets.size() - 1, window);
        final ViewTreeObserver.OnGlobalLayoutListener listener = spotlight.layoutListener;
        window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(listener);
        // A window already laid out sends no layout pass: the bounds are also read once this view is attached.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGlobalLayout();
            }
        });
    }

    /** Removes every target. */
    public void clearTargets(Window window) {
        for (Spotlight spotlight : spotlights) {
            if (spotlight.layoutListener != null) {
                window.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(spotlight.layoutListener);
            }
        }
        spotlights.clear();
        targets.clear();
        borderEnabled = false;
        invalidate();
    }

    /** The bounds of the first target that has any, in this view's coordinates; null when none. */
    @Nullable
    public Rect getFirstTargetBounds() {
        for (SpotlightTarget target : targets) {
            if (target.drawable != null && !target.drawable.getBounds().isEmpty()) {
                return target.drawable.getBounds();
            }
        }
        return null;
    }

    /** Draws a glow behind a round target. */
    protected void drawGradientSpotlight(Drawable spotlightDrawable, Canvas canvas) {
        spotlightDrawable.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (SpotlightTarget target : targets) {
            if (target.drawable != null) {
                drawGradientSpotlight(target.drawable, canvas);
            }
        }
        canvas.drawPaint(overlayPaint);
        if (firstDraw) {
            firstDraw = false;
            if (!isInEditMode() && spotlightDialog != null) {
                spotlightDialog.spotlightDrawn = true;
                if (spotlightDialog.isShowing()) {
                    spotlightDialog.updateSpotlight(false);
                }
            }
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Follows one target: its bounds in this view, set on its drawable once the view is laid out. */
    class Spotlight {
        final SpotlightTarget target;
        Rect bounds;
        ViewTreeObserver.OnGlobalLayoutListener layoutListener;

        Spotlight(SpotlightTarget target) {
            this.target = target;
        }

        /** The bounds of target number index, with its offsets, in this view; null while it has none. */
        Rect computeBounds(int index) {
            View view = targets.get(index).findView();
            if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
                return null;
            }
            // Screen coordinates: the target's window and the dialog's differ.
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            getLocationOnScreen(location);
            left -= location[0];
            top -= location[1];
            return target.applyOffsets(new Rect(left, top, left + view.getWidth(), top + view.getHeight()));
        }

        boolean hasBounds() {
            return bounds != null && !bounds.isEmpty();
        }

        void update() {
            if (target.drawable != null && bounds != null) {
                target.drawable.setBounds(bounds);
            }
            invalidate();
            if (spotlightDialog != null && spotlightDialog.isShowing()) {
                spotlightDialog.updateSpotlight(false);
            }
        }
    }

    /**
     * A view to leave uncovered: given, or looked up by id in container (else in the activity).
     * Its drawable is the shape cut out of the overlay.
     */
    public static class SpotlightTarget {
        protected final Activity activity;
        protected final View view;
        protected final Drawable drawable;
        protected final View container;
        protected final int viewId;
        boolean highlight;
        private int offsetLeft;
        private int offsetTop;
        private int offsetRight;
        private int offsetBottom;
        private boolean square;

        public SpotlightTarget(Activity activity, @Nullable View view, Drawable drawable,
                               @Nullable View container, @IdRes int viewId) {
            this.activity = activity;
            this.view = view;
            this.drawable = drawable;
            this.container = container;
            this.viewId = viewId;
            resetBounds();
        }

        /** Draws a border around the target (where the spotlight view draws borders). */
        public void setHighlight(boolean highlight) {
            this.highlight = highlight;
        }

        /** Sets the default offsets of this kind of target. */
        protected void resetBounds() {
            setBoundsOffsets(0, 0, 0, 0, true);
        }

        /** Grows the bounds by the offsets (px); square makes them a square around the centre. */
        protected void setBoundsOffsets(int left, int top, int right, int bottom, boolean square) {
            offsetLeft = left;
            offsetTop = top;
            offsetRight = right;
            offsetBottom = bottom;
            this.square = square;
        }

        Rect applyOffsets(Rect rect) {
            rect.set(rect.left - offsetLeft, rect.top - offsetTop, rect.right + offsetRight, rect.bottom + offsetBottom);
            if (square) {
                int half = Math.max(rect.width(), rect.height()) / 2;
                int cx = rect.centerX();
                int cy = rect.centerY();
                rect.set(cx - half, cy - half, cx + half, cy + half);
            }
            return rect;
        }

        @Nullable
        View findView() {
            if (view != null) {
                return view;
            }
            if (container != null) {
                return container.findViewById(viewId);
            }
            return activity.findViewById(viewId);
        }
    }

    /** A round target around the view with the id. */
    public static class Target extends SpotlightTarget {

        public Target(Activity activity, @IdRes int viewId) {
            super(activity, null, new ShapeDrawable(new OvalShape()), null, viewId);
        }
    }
}
