/*
 * Callback that receives either a finished Bitmap or an error message.
 */
package com.obnevio.ralverix.sync

import android.graphics.Bitmap

interface BitmapCallback {
    fun onBitmap(bitmap: Bitmap)
    fun onError(msg: String)
}
