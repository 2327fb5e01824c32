/*
 * Shows a single image in a zoomable, tiled view, taking the image location from the "imageUrl"
 * string extra of the launching intent. The finish control gets a PaymentClickListener built with
 * this activity. Pin lock is turned off for this screen.
 */
package com.obnevio.mindmap.activity

import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.evernote.payment.PaymentClickListener
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R

class MindMapImagePreviewActivity : EvernoteFragmentActivity() {
    companion object {
        const val INITIAL_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mindmap_image_preview)
        // SubsamplingScaleImageView decodes the image in tiles, so large images can be zoomed
        // without loading the full resolution at once.
        findViewById<SubsamplingScaleImageView>(R.id.image).setImage(
            ImageSource.uri(Uri.parse(intent.getStringExtra("imageUrl")))
        )
        findViewById<TextView>(R.id.finish).setOnClickListener(PaymentClickListener(this, 10))
    }

    override fun isPinLockable(): Boolean {
        return false
    }
}
