/*
 * Builds the share payload for a chosen channel while a loading dialog is shown. It captures the
 * share card content and stores a scaled bitmap and a compressed thumbnail on the activity's
 * shareInfo. It then returns that same shareInfo, so the result also carries whatever was set on
 * it earlier.
 */
package com.obnevio.discoveryinxiang

import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.share.model.ShareInfo
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.ShareImageHelper
import app.share.ShareChannel
import logging3.Timber as b_2

class ShareCardBitmapSaver(private val activity: EverHubShareCardActivity) :
    (ShareChannel, String?, String?) -> ShareInfo? {
    override fun invoke(channel: ShareChannel, text: String?, source: String?): ShareInfo? {
        ShareImageHelper.showLoadingDialog(activity, R.string.ever_hub_saving, true, false, null)
        activity.trackShareFinish(source)
        val contentView: ConstraintLayout = activity.findViewById(R.id.constraint_share_content)
        val bitmap = with(ShareImageHelper) { contentView.captureView() }
        // If the capture yields null, shareInfo is returned without the new bitmap or thumbnail.
        bitmap?.let {
            activity.shareInfo?.bmp = DisplayUtils.scaleBitmap(it, 300 * 1024)
            activity.shareInfo?.thumbData = DisplayUtils.compressThumbnail(it, 300 * 1024)
            // Level 4 is the info level
            if (b_2.isLoggable(4, null)) {
                b_2.log(4, null, null, "EverHubShareCardActivity share bitmap :${activity.shareInfo?.thumbData?.size} ")
            }
        }
        ShareImageHelper.dismissLoadingDialog()
        return activity.shareInfo
    }
}
