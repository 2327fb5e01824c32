/*
 * Adapts a one-argument Kotlin function to an RxJava Consumer and discards its result.
 */
package com.evernote.task.ui.presenter

import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.obnevio.calrazo.ui.upgrade.CalraZoUpgradeCenterFragment
import com.obnevio.reminder.ReminderListFragment

class FragmentConsumerAdapter(private val target: (Any?) -> Any?, private val kind: Int) :
        io.reactivex.functions.Consumer<Any?> {
    override fun accept(it: Any?) {
        // Kinds 1, 6 and 10 make the call inside the scope of the named object. Every other kind,
        // including unlisted ones, calls target directly.
        when (kind) {
            0 -> target.invoke(it)
            1 -> with(WorkspaceDetailFragment) { target(it) }
            2 -> target.invoke(it)
            3 -> target.invoke(it)
            4 -> target.invoke(it)
            5 -> target.invoke(it)
            6 -> with(CalraZoUpgradeCenterFragment) { target(it) }
            7 -> target.invoke(it)
            8 -> target.invoke(it)
            9 -> target.invoke(it)
            10 -> with(ReminderListFragment) { target(it) }
            else -> target.invoke(it)
        }
    }

}
