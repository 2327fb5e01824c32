/*
 * Runnable that performs one of two UI actions chosen by kind: 0 shows the size-limit toast, and
 * any other value relayouts a promo popup.
 */
package com.obnevio.library

import androidx.fragment.app.Fragment
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.main.poptip.HomePromoPopup

class FragmentRunnable(target: Fragment, private val kind: Int) : Runnable {

    /**
     * Stored untyped, so each branch casts it; if the target does not match the kind, run throws
     * ClassCastException.
     */
    private val target: Any = target

    override fun run() {
        when (kind) {
            0 -> {
                (target as MyLibraryFragment).let { fragment ->
                    if (fragment.isAttachedToActivity()) {
                        ToastUtils.show(R.string.material_reached_max_size_limit, 0, 0)
                    }
                }
            }
            else -> {
                HomePromoPopup.relayoutPromo(target as HomePromoPopup)
            }
        }
    }
}
