/*
 * Opens a modal list popup of reminder options anchored to the view, sized to its widest row and
 * shifted left so its right edge meets the anchor's. Option changes go out on the emitter and
 * dismissal completes it.
 */
package com.evernote.ui.helper

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.ListPopupWindow
import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Ref

fun showReminderOptionsPopup(anchor: View, options: ReminderDisplayOptions, emitter: ObservableEmitter<ReminderDisplayOptions>) {
    val context = anchor.context
    // One holder shared by all three row listeners, so each toggle builds on the earlier ones.
    val currentOptions: Ref.ObjectRef<ReminderDisplayOptions> = Ref.ObjectRef()
    currentOptions.element = options

    val adapter = ReminderOptionsAdapter(options, currentOptions, emitter)

    val popup = ListPopupWindow(context)
    popup.anchorView = anchor

    // Set width according to content
    val width = FrameLayout(context).let { contentWrapper ->
        var maxWidth = 0
        var itemView: View? = null

        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val adapterCount = adapter.count
        var width: Int
        for (position in 0 until adapterCount) {
            // The previous row is passed back as convertView, so one view is measured for every
            // position.
            itemView = adapter.getView(position, itemView, contentWrapper)
            itemView.measure(widthSpec, heightSpec)

            val lp = itemView.layoutParams as ViewGroup.MarginLayoutParams
            width = itemView.measuredWidth + lp.leftMargin + lp.rightMargin
            maxWidth = Math.max(maxWidth, width)
        }

        maxWidth
    }
    popup.width = width
    // Example: a 300 px popup and a 100 px anchor give offset -200, lining up the right edges.
    popup.horizontalOffset = -width + anchor.width
    popup.setAdapter(adapter)
    popup.isModal = true
    popup.setOnDismissListener(DismissEmitterListener(emitter))

    popup.show()
}
