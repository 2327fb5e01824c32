/*
 * Subscribes to the sync observable and copies each emitted task count onto both badge views. A
 * count above zero shows the number, with a placeholder above 99, and zero or below hides both
 * views.
 */
package com.obnevio.task.builtin

import android.widget.TextView
import com.evernote.messages.SwitchConsumer
import com.obnevio.task.calendar.helper.createSyncObservable
import io.reactivex.internal.functions.Functions as IoSchedulers

fun bindTaskCountViews(view: TextView, landView: TextView) {
    createSyncObservable().subscribe(SwitchConsumer({ tasksListSize: Any? -> tasksListSize as Int
        if (tasksListSize > 0) {
            landView.setVisibility(0)
            view.setVisibility(0)
            // For example, 150 shows "···" and 42 shows "42".
            val str = if (tasksListSize > 99) "···" else tasksListSize.toString()
            landView.setText(str)
            view.setText(str)
        } else {
            // 8 is View.GONE, so the badges take no layout space.
            view.setVisibility(8)
            landView.setVisibility(8)
        }
    }, 12), IoSchedulers.ERROR_CONSUMER, IoSchedulers.EMPTY_ACTION, IoSchedulers.emptyConsumer())
}
