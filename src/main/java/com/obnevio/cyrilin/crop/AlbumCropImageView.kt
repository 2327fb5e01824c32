/*
 * Extends the cropper's CropImageView so the crop window's border changes colour while it is
 * touched. The constructor uses reflection to reach the library's private overlay view and its
 * border paint. dispatchTouchEvent then switches that paint to one colour on touch down and back
 * to another on up or cancel. It invalidates the overlay each time so the new colour is drawn.
 */
package com.obnevio.cyrilin.crop

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.theartofdev.edmodo.cropper.CropImageView
import com.theartofdev.edmodo.cropper.CropOverlayView
import com.obnevio.R

class AlbumCropImageView : CropImageView {
    /**
     * Both fields are null when the reflected value has another type, and every later use is
     * null-safe.
     */
    private var overlayView : CropOverlayView? = null
    private var overlayPaint : Paint? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The overlay view and its paint are not exposed by the library, so they are read by reflection.
        val mOverlayViewField = CropImageView::class.java.getDeclaredField("cropOverlayView")
        mOverlayViewField.isAccessible = true
        // getDeclaredField throws NoSuchFieldException when no field of that name exists, so
        // construction fails instead of the effect being silently lost.
        overlayView = mOverlayViewField.get(this) as? CropOverlayView

        val mOverlayPaintField = CropOverlayView::class.java.getDeclaredField("borderPaint")
        mOverlayPaintField.isAccessible = true
        overlayPaint = mOverlayPaintField.get(overlayView) as? Paint

    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        // The library handles the touch first and its result is returned unchanged, so the colour
        // change is only a side effect.
        val result = super.dispatchTouchEvent(ev)
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                overlayPaint?.color = ContextCompat.getColor(context, R.color.c_66_ffffff)
                overlayView?.invalidate()
            }
            // Cancel is handled together with up, so an interrupted gesture still restores the
            // resting colour.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                overlayPaint?.color = ContextCompat.getColor(context, R.color.c_f2_ffffff)
                overlayView?.invalidate()
            }
        }
        return result
    }
}
