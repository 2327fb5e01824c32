/*
 * Supplies the preview activity's bitmap as an RxJava Single for sharing; the channel argument is
 * ignored, so the result does not depend on the channel.
 */
package com.evernote.ui.long_image

import android.graphics.Bitmap
import kotlin.jvm.internal.Lambda
import app.share.ShareChannel

class PreviewBitmapProvider(private val activity: LongImagePreviewActivity) : Lambda<io.reactivex.Single<Bitmap>>(1),
    (ShareChannel?) -> io.reactivex.Single<Bitmap> {
    override fun invoke(channel: ShareChannel?): io.reactivex.Single<Bitmap> {
        return LongImagePreviewActivity.getPreviewBitmapSingle(activity)
    }
}
