/*
 * On each popup dismissal, calls HomePromoPopup.checkAndShow with the fragment manager held here.
 */
package com.obnevio.home.view

import android.widget.PopupWindow
import androidx.fragment.app.FragmentManager
import com.obnevio.main.poptip.HomePromoPopup

class PromoPopupDismissListener(private val manager: FragmentManager): PopupWindow.OnDismissListener {
    override fun onDismiss() {
        HomePromoPopup.checkAndShow(manager)
    }
}
