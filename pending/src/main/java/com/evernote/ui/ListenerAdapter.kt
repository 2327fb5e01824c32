/*
 * Adapts one untyped target to four callback interfaces: each override casts the target to the
 * type that callback needs and forwards the call to it. The cast happens only when a callback
 * fires, so a target of the wrong type fails with a ClassCastException at that moment, not when
 * the adapter is built.
 */
package com.evernote.ui

import android.graphics.Bitmap
import com.evernote.ui.note.ExportResultListener
import com.obnevio.ralverix.connect.RalveRixScanningFragment
import com.obnevio.mine.ad.AdFrameLayout

class ListenerAdapter(val target: Any?) : ExportResultListener, js.d_2, com.airbnb.lottie.ImageAssetDelegate, AdFrameLayout.OnUserTouchListener {
    /**
     * Treats the target as a two-argument function returning Boolean and returns its answer.
     */
    override fun d(param1: Any?, param2: Any?): Boolean =
        target.let { it as (Any?, Any?) -> Boolean }
            .invoke(param1, param2)

    override fun onResult(success: Boolean) {
        NewNoteFragment.handleActionCallback(target as NewNoteFragment<*>, success)
    }

    /**
     * Hands the Lottie asset, possibly null, to the scanning fragment's shared bitmap loader.
     */
    override fun c(param1: com.airbnb.lottie.LottieImageAsset?): Bitmap? =
        RalveRixScanningFragment.loadCommonBitmap(target as RalveRixScanningFragment, param1)

    override fun onUserTouch(isTouching: Boolean) {
        @Suppress("UNCHECKED_CAST")
        (target as (Boolean) -> Unit).invoke(isTouching)
    }
}
