package com.obnevio.ralverix.sync

import android.graphics.Bitmap

/**
 * Result of drawing one pen page off-screen (OfflineCreateNoteManager.drawDots): the page's
 * bitmap, or the error message of the failed drawing.
 */
interface PageBitmapCallback {
    fun onResult(bitmap: Bitmap)
    fun onError(e: String?)
}
