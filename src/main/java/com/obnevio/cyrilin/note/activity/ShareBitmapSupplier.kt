package com.obnevio.cyrilin.note.activity

import android.graphics.Bitmap
import app.share.ShareChannel
import io.reactivex.Single

/** Gives the share dialog the long image of the excerpt as the screen renders it now, whatever the channel. */
class ShareBitmapSupplier(private val activity: CyriLinShareActivity) : (ShareChannel?) -> Single<Bitmap> {
    override fun invoke(channel: ShareChannel?): Single<Bitmap> = activity.createShareSingle()
}
