/*
 * Applies window insets to the free-trial screen: bottom padding on the given view from the
 * navigation bar, and a status-bar top margin on the close button and the payment error stub. The
 * insets are returned unchanged, so they are passed on rather than consumed here.
 */
package com.obnevio.freetrial

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.view.ViewStub
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.obnevio.R

class InsetsPaddingListener(private val view: View, private val fragment: FreeTrialFragment) :
    OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).let {
            val sTop = it.top
            windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).let {
                val nTop = it.top
                val nBottom = it.bottom
                // Padding is the navigation bar's bottom inset minus its top inset; a bottom bar
                // with bottom 48 and top 0 gives 48.
                view.setPadding(0, 0, 0, nBottom - nTop)
            }
            fragment.requireView().findViewById<ImageView>(R.id.iv_close).apply {
                val lp = layoutParams as ViewGroup.MarginLayoutParams
                lp.topMargin = sTop
                layoutParams = lp
            }
            fragment.requireView().findViewById<ViewStub>(R.id.payment_error_view_stub).apply {
                val lp = layoutParams as ViewGroup.MarginLayoutParams
                lp.topMargin = sTop
                layoutParams = lp
            }
        }
        return windowInsets
    }
}
