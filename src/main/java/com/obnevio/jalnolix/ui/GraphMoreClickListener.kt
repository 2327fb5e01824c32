/*
 * Handles a tap on a graph "more" menu entry: it opens GraphMoreFunctionIntroductionActivity from
 * the fragment's host activity, then closes the popup held in the shared reference.
 */
package com.obnevio.jalnolix.ui

import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import kotlin.jvm.internal.Ref

class GraphMoreClickListener(
    private val type: Int,
    private val fragment: BaseNodeGraphFragment,
    private val popupWindow: Ref.ObjectRef<PopupWindow>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only type 1 records the click event. Any other type still navigates and dismisses.
        if (type == 1){
            fragment.logClickEvent("graph_view_more", "click_introduction")
        }

        fragment.mActivity.startActivity(Intent(fragment.mActivity, GraphMoreFunctionIntroductionActivity::class.java))
        // The popup is read from the reference at click time, so the reference must be filled
        // before the first click.
        popupWindow.element.dismiss()
    }
}
