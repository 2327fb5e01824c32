package com.evernote.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.evernote.task.util.AndroidUtils;

import logging2.Logger2;

/**
 * A subclass of {@link MetricAffectingSpan} that sets typeface, size, and colors.
 */
public class CustomFontSpan extends MetricAffectingSpan {

    protected static final Logger2 LOG = Logger2.forTag(CustomFontSpan.class.getSimpleName());

    private final int styleFlags;
    private final String fontFamily;
    private int textSize;
    private final ColorStateList textColors;
    private final ColorStateList linkColors;

    /**
     * Builds the span from the given text appearance resource value.
     * @param context used for resource resolution
     * @param textAppearanceResId the text appearance resource id
     */
    public CustomFontSpan(final Context context, final int textAppearanceResId) {
        final TypedArray a = context.obtainStyledAttributes(textAppearanceResId, AndroidUtils.textAppearanceAttrs);

        textColors = a.getColorStateList(2);
        linkColors = a.getColorStateList(3);
        // This is -1 when the appearance has no size. updateMeasureState only applies sizes above
        // 0, so the paint keeps its own.
        textSize = a.getDimensionPixelSize(0, -1);
        styleFlags = a.getInt(1, Typeface.NORMAL);
        // Being non-null, this makes updateMeasureState always build the typeface from this
        // family, combining any style the paint's current typeface has with styleFlags.
        fontFamily = "sans"; // the 'sans' font family is always used
        a.recycle();
    }

    /**
     * Reduces the text's size by the given percentage.
     * @param percentageReduction the size reduction as a percentage (the value should be > 0)
     */
    public void reduceSize(final float percentageReduction) {
        final float actualReduction;
        if(percentageReduction <= 0) {
            LOG.warn("reduceSize - percentageReduction is zero or negative; setting to 5.0f", null);
            actualReduction = 5.0f;
        } else {
            actualReduction = percentageReduction;
        }
        // Truncates to int, and repeated calls compound. Size 40 with 10 gives 36, and again gives
        // 32. A non-positive argument uses 5%. A size of -1 becomes 0 and is still ignored.
        textSize = (int)(((100 - actualReduction) / 100) * textSize);
    }

    /** {@inheritDoc} */
    @Override
    public void updateDrawState(TextPaint tp) {
        // Drawing reuses the measure state so the typeface and size match what was measured.
        updateMeasureState(tp);
        if (textColors != null) {
            // Colors resolve against the paint's drawable state. A state with no match yields 0,
            // which is transparent.
            tp.setColor(textColors.getColorForState(tp.drawableState, 0));
        }
        if (linkColors != null) {
            tp.linkColor = linkColors.getColorForState(tp.drawableState, 0);
        }
    }

    /** {@inheritDoc} */
    @SuppressLint("WrongConstant")
    @Override
    public void updateMeasureState(TextPaint paint) {

        if (fontFamily != null || styleFlags != 0) {
            Typeface tf = paint.getTypeface();
            int style = 0;

            if(tf != null) {
                style = tf.getStyle();
            }

            // Style bits already on the paint are kept, and the span's bits are added.
            style |= styleFlags;

            if (fontFamily != null) {
                tf = Typeface.create(fontFamily, style);
            } else if (tf == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(tf, style);
            }

            // Styles the typeface lacks are faked on the paint
            int fake = style & ~tf.getStyle();

            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                // A fixed skew of -0.25 stands in for italic.
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }

        if(textSize > 0) {
            paint.setTextSize(textSize);
        }
    }
}
