/*
 * Shows a screenshot passed as the intent's data URI, center-cropped with 22dp rounded corners,
 * and offers an add button for it. Touches on the container go to ScreenshotTouchListener, and the
 * add button passes the same URI to ActionClickListener. The activity closes on a touch outside it
 * or once it is stopped, each time leaving with a slide-out animation.
 */
package com.obnevio.library

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.evernote.ui.EvernoteActivity
import com.obnevio.R
import com.obnevio.everheadset.ui.ActionClickListener
import app.helper.CommonUtils

class ScreenshotActivity : EvernoteActivity() {

    override fun finish() {
        super.finish()
        // An enter animation of 0 means the screen underneath gets no animation, so only the
        // slide-out plays.
        overridePendingTransition(NO_ANIMATION, R.anim.slide_left_out_fast)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window background is cleared before the layout is set, so only the layout's own
        // views are drawn.
        window.setBackgroundDrawable(null)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.library_add_screenshot)
        val image = findViewById<ImageView>(R.id.library_screenshot_img)
        val data: Uri? = intent.data
        Glide.with(image)
            .load(data)
            .apply(
                RequestOptions().transform(
                    CenterCrop(),
                    RoundedCorners(CommonUtils.dpToPx(this, 22f))
                )
            )
            .into(image)
        findViewById<View>(R.id.library_screenshot_container).setOnTouchListener(
            ScreenshotTouchListener(
                this
            )
        )
        findViewById<View>(R.id.library_add_screenshot).setOnClickListener(
            ActionClickListener(
                this,
                data,
                2
            )
        )
        setFinishOnTouchOutside(true)
    }

    override fun onStop() {
        super.onStop()
        // Finishing here means the screen is not kept once it leaves the foreground.
        finish()
    }

    companion object {
        const val NO_ANIMATION = 0
    }
}
