package com.evernote.ui.long_image

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RingProgressViewTest {

    @Test
    fun theRingIsDrawnInTheBackgroundColorAndTheProgressArcInTheProgressColor() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.rpv_progressColor, "#ff0000ff")
            .addAttribute(R.attr.rpv_backgroundColor, "#ffcccccc")
            .build()
        val view = RingProgressView(activity, attrs)
        view.setCurrentProgress(25)
        var circleColor = 0
        var arcColor = 0
        val canvas = object : Canvas() {
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
                circleColor = paint.color
            }

            override fun drawArc(oval: RectF, startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint) {
                arcColor = paint.color
            }
        }

        view.draw(canvas)

        assertEquals(Color.parseColor("#ffcccccc"), circleColor)
        assertEquals(Color.parseColor("#ff0000ff"), arcColor)
    }
}
