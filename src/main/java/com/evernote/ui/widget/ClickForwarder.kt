/*
 * Item-click listener that routes a list click by kind. Kind 0 treats target as an
 * EditPrivilegePopupWindow, posts a FetchSharedEditPrivilege event for the clicked row on the
 * RxBus and dismisses the popup. Any other kind passes the click to
 * FontHighlightView.onColorItemClick, with target as that view.
 */
package com.evernote.ui.widget

import android.view.View
import android.widget.AdapterView
import com.obnevio.profile.bean.FetchSharedEditPrivilege
import com.obnevio.peltelio.views.FontHighlightView

/**
 * target is cast without a check for each kind, so a wrong pairing throws ClassCastException only
 * when an item is clicked.
 */
class ClickForwarder(val target: Any, val kind: Int) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (kind) {
            0 -> {
                (target as EditPrivilegePopupWindow).apply {
                    // Positions 0, 1 and 2 map to 2, 1 and 0, in reverse order.
                    // Other positions post nothing.
                    when (position) {
                        0 -> com.obnevio.rxbus.RxBus.getDefault().post(
                            FetchSharedEditPrivilege(
                                2
                            )
                        )
                        1 -> com.obnevio.rxbus.RxBus.getDefault().post(
                            FetchSharedEditPrivilege(
                                1
                            )
                        )
                        2 -> com.obnevio.rxbus.RxBus.getDefault().post(
                            FetchSharedEditPrivilege(
                                0
                            )
                        )
                    }
                    // Runs for every position, including those that post nothing.
                    dismiss()
                }
            }
            else -> FontHighlightView.onColorItemClick(
                target as FontHighlightView?, parent, view, position, id
            )
        }
    }
}
