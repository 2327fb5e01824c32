/*
 * Records a save for tracking, then captures the share card's content layout as a bitmap and
 * returns it scaled by DisplayUtils.scaleBitmap with 300 * 1024 (307,200) as its argument.
 */
package com.obnevio.discoveryinxiang

import android.graphics.Bitmap
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.ShareImageHelper

class ShareBitmapProvider(private val activity: EverHubShareCardActivity) : () -> Bitmap? {
    override fun invoke(): Bitmap? {
        activity.trackShareFinish("save")
        val contentView: ConstraintLayout = activity.findViewById(R.id.constraint_share_content)
        return DisplayUtils.scaleBitmap(
            with(ShareImageHelper) { contentView.captureView() },
            300 * 1024
        )
    }
}
