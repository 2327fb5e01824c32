/*
 * Records one finished image download. Under downloadLock it stores the URL's MIME type when known
 * and moves one count from pending to success. It then calls notifyAll so threads waiting on that
 * lock can recheck the counts. The Ref.IntRef holders let the creator see the updated numbers.
 */
package com.obnevio.clipper

import com.obnevio.clipper.bean.ClipImageBean
import kotlin.jvm.internal.Ref
import logging3.Timber as AppLog

internal class ImageDownloadCallback(private val downloadLock: Any, private val mimeTypes: MutableMap<String, String>, private val successCount: Ref.IntRef, private val pendingCount: Ref.IntRef) : Function1<ClipImageBean, Unit> {
    override fun invoke(clipImageBean: ClipImageBean) {
        synchronized(downloadLock) {
            if (clipImageBean.mimeType != null) {
                mimeTypes[clipImageBean.url] = clipImageBean.mimeType
            }

            if (AppLog.isLoggable(4, null)) {
                AppLog.log(4, null, null, "image [" + clipImageBean.url + "] download successfully ")
            }
            successCount.element++
            pendingCount.element--
            (downloadLock as java.lang.Object).notifyAll()
        }
    }
}
