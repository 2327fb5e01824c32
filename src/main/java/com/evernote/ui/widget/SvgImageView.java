package com.evernote.ui.widget;

import android.content.Context;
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
