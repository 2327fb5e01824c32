/*
 * Clips the frame and all its children to a rounded rectangle whose radius comes from an XML
 * attribute or from setCornerRadius. onSizeChanged rebuilds the clip path for the current size,
 * and draw clips the canvas to that path around the normal drawing.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evernote.task.util.AndroidUtils;

/**
 * Adds the ability to set a rounded corner on a FrameLayout.
 */
public class RoundedFrameLayout extends FrameLayout {

    float cornerRadius;
    RectF bounds;
    Path clipPath;

    public RoundedFrameLayout(Context context) {
        this(context, null);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute index 0 gives the radius in pixels; when it is absent the radius is 0, which
        // gives square corners.
        final TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, AndroidUtils.cornerAttrs);

        cornerRadius = styledAttributes.getDimensionPixelSize(0, 0);

        // Without this, a layout may skip draw and the clip would never apply.
        setWillNotDraw(false);
        styledAttributes.recycle();
    }

    @Override public void draw(Canvas canvas) {
        canvas.save();
        // clipPath is first built in onSizeChanged, so draw relies on that having run.
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (bounds == null) {
            bounds = new RectF(0, 0, w, h);
        }
        else if (bounds.width() != w || bounds.height() != h) {
            bounds.set(0, 0, w, h);
        }

        if (clipPath == null) {
            clipPath = new Path();
        }
        else {
            clipPath.reset();
        }

        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.close();
    }

    public void setCornerRadius(int cornerRadiusPixels) {
        this.cornerRadius = cornerRadiusPixels;
        // Before the first size change there is no path yet, and onSizeChanged then builds it with
        // the new radius.
        if (clipPath != null) {
            clipPath.reset();
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            clipPath.close();
        }
        invalidate();
    }
}
