/*
 * Replaces the paint's typeface for both drawing and measuring text. It fakes any bold or italic
 * that the previous paint style asked for but the new typeface lacks.
 */
package com.evernote.android.font

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class TypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    private fun applyTypeface(paint: Paint)
    {
        var fakeStyle = paint.typeface?.style ?: 0

        // Keeps only the old style bits missing from the new typeface. For example, old
        // BOLD_ITALIC with new ITALIC leaves just BOLD, which gets faked.
        fakeStyle = fakeStyle and typeface.style.inv()

        if (fakeStyle and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (fakeStyle and Typeface.ITALIC != 0) {
            // A negative horizontal skew slants glyphs to imitate italic.
            paint.textSkewX = -0.25f
        }

        paint.typeface = typeface
    }

    override fun updateDrawState(paint: TextPaint) {
        applyTypeface(paint)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint);
    }
}
