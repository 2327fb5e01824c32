package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import logging2.Logger2;

/**
 * An ImageView that shows an SVG image from res/raw (setRawResourceId). The picture is drawn in
 * software, as a Picture cannot be drawn on a hardware canvas.
 */
public class SvgImageView extends AppCompatImageView {

    private static final Logger2 LOG = Logger2.forClass(SvgImageView.class);

    public SvgImageView(Context context) {
        super(context);
    }

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The corner radius (px) the image is clipped to, and which of its edges get rounded corners. */
    private float cornerRadius;
    private boolean roundTop;
    private boolean roundBottom;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    /**
     * Clips the image to corners of [radiusPx] at its top edge, its bottom edge or both (a cover image at the top
     * of a dialog rounds only its top corners, as the dialog's own).
     */
    public void setCorners(int radiusPx, boolean top, boolean bottom) {
        cornerRadius = radiusPx;
        roundTop = top;
        roundBottom = bottom;
        invalidate();
    }

    /** The view's height follows its width in the image's proportions (for a wrap-content height). */
    public void setAdjustHeight(boolean adjust) {
        setAdjustViewBounds(adjust);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius <= 0 || (!roundTop && !roundBottom)) {
            super.onDraw(canvas);
            return;
        }
        float top = roundTop ? cornerRadius : 0f;
        float bottom = roundBottom ? cornerRadius : 0f;
        clipRect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, new float[] {top, top, top, top, bottom, bottom, bottom, bottom}, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    public void setRawResourceId(int rawResId) {
        try {
            SVG svg = SVG.getFromResource(getResources(), rawResId);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            setImageDrawable(new PictureDrawable(svg.renderToPicture()));
        } catch (SVGParseException e) {
            LOG.error("setRawResourceId - could not parse raw resource " + rawResId, e);
        }
    }
}
