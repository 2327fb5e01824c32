package com.evernote.ui.widget

import android.view.View
import android.widget.AdapterView
import com.airbnb.lottie.h0
import com.obnevio.profile.bean.FetchSharedEditPrivilege
import com.obnevio.peltelio.views.FontHighlightView
import up.a_2

/**
 * For kind 0, target must be an EditPrivilegePopupWindow; for any other kind it must be a
 * FontHighlightView or null. A mismatch throws ClassCastException.
 */
class ClickForwarder(val target: Any, val kind: Int) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (kind) {
            0 -> {
                (target as EditPrivilegePopupWindow).apply {
                    // Positions 0, 1 and 2 map to h0.d(3), h0.d(2) and h0.d(1), in reverse order.
                    // Other positions post nothing.
                    when (position) {
                        0 -> a_2.b().c(
                            FetchSharedEditPrivilege(
                                h0.d(3)
                            )
                        )
                        1 -> a_2.b().c(
                            FetchSharedEditPrivilege(
                                h0.d(2)
                            )
                        )
                        2 -> a_2.b().c(
                            FetchSharedEditPrivilege(
                                h0.d(1)
                            )
                        )
                    }
                    // Closes the popup for every position, including unmatched ones.
                    dismiss()
                }
            }
            else -> FontHighlightView.onColorItemClick(
                target as FontHighlightView?, parent, view, position, id
            )
        }
    }
}
