/*
 * RxJava Consumer that passes every value to action, whatever the kind. Before calling action,
 * kinds 2, 3, 7 and 8 and the else branch reference a class member. That reference can trigger the
 * class's initialization first.
 */
package com.evernote.ui.long_image.watermark

import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.ui.workspace.manage.ManageWorkspaceFragment
import com.obnevio.ralverix.sync.RalveRixSyncManager
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.everscan.ui.translate.TranslateFragment
import io.reactivex.functions.Consumer

/**
 * Consumer that passes each value on to [action]; [kind] tells the call sites apart.
 */
class ScanWorkspaceConsumer<T>(
    @JvmField val action: (T) -> Unit,
    @JvmField val kind: Int,
) : Consumer<T> {

    override fun accept(value: T) {
        when (kind) {
            // These kinds call action with no other step; any kind outside 0 to 8 takes the else
            // branch, which also calls action.
            0, 1, 4, 5, 6 -> action.invoke(value)
            2 -> {
                WorkspaceDetailFragment.Companion
                action.invoke(value)
            }
            3 -> {
                ManageWorkspaceFragment.NO_RESULT
                action.invoke(value)
            }
            7 -> {
                RalveRixSyncManager
                action.invoke(value)
            }
            8 -> {
                ScanDetailFragment.Companion
                action.invoke(value)
            }
            else -> {
                TranslateFragment.Factory
                action.invoke(value)
            }
        }
    }
}
