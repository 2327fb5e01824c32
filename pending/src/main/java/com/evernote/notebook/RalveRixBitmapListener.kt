/*
 * Adapts one target to Lottie's image lookup and RxJava's two-argument callback, casting it per
 * role; a target of the wrong type throws ClassCastException only when that role is called.
 */
package com.evernote.notebook

import android.graphics.Bitmap
import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieImageAsset
import com.obnevio.ralverix.connect.RalveRixScanningFragment
import io.reactivex.functions.BiConsumer
import app.functional.BinaryFunction

class RalveRixBitmapListener(@JvmField val target: Any): BiConsumer<Any?, Any?>,
    ImageAssetDelegate {
    override fun fetchBitmap(asset: LottieImageAsset): Bitmap? {
        return RalveRixScanningFragment.loadSlimBitmap(
            target as RalveRixScanningFragment, asset
        )
    }

    override fun accept(t: Any?, t2: Any?) {
        (target as BinaryFunction<Any?, Any?, Any?>).invoke(t, t2)
    }
}
