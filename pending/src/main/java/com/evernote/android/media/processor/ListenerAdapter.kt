/*
 * Implements several callback interfaces at once: RxJava's BiConsumer and BiPredicate, a
 * window-insets listener, a payment dialog result listener and a Lottie image delegate. Each one
 * routes to the object given as target. The two Rx methods call target as a two-argument function.
 * The others cast it to one screen class and pass it to a static helper there. The target only has
 * to match the type its callback needs; calling any other callback throws ClassCastException.
 */
package com.evernote.android.media.processor

import android.graphics.Bitmap
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.dialog.PaymentRetainDialog
import com.evernote.ui.note.ExportResultListener
import com.obnevio.ralverix.connect.RalveRixScanningFragment
import com.obnevio.noteReview.ui.NoteReviewActivity

// Forwards each listener callback to the wrapped target.
class ListenerAdapter(private val target: Any) : io.reactivex.functions.BiConsumer<Any?, Any?>, OnApplyWindowInsetsListener,
    PaymentRetainDialog.ResultListener, ExportResultListener, io.reactivex.functions.BiPredicate<Any?, Any?>, com.airbnb.lottie.ImageAssetDelegate {

    /**
     * Whatever the target function returns is discarded.
     */
    override fun accept(first: Any?, second: Any?) {
        (target as (Any?, Any?) -> Any?)(first, second)
    }

    /**
     * The function must return a Boolean, or the cast fails when it is called.
     */
    override fun test(first: Any?, second: Any?): Boolean =
        (target as (Any?, Any?) -> Boolean)(first, second)

    /**
     * The result flag is passed through unchanged, together with the target cast to
     * NewNoteFragment.
     */
    override fun onResult(result: Boolean) {
        NewNoteFragment.onPaymentRetainResult(target as NewNoteFragment, result)
    }

    /**
     * The target must be an RalveRixScanningFragment; a null bitmap is passed through.
     */
    override fun fetchBitmap(asset: com.airbnb.lottie.LottieImageAsset): Bitmap? =
        RalveRixScanningFragment.fetchAnimationBitmap(target as RalveRixScanningFragment, asset)

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        NoteReviewActivity.applyWindowInsets(target as NoteReviewActivity, view, insets)
        // Returns the same insets object it received, whatever the helper did with it.
        return insets
    }
}
