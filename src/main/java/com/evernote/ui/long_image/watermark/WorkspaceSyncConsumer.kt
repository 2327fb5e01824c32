/*
 * RxJava Consumer that passes every value to action, whatever the kind. Kinds 1, 2 and 5 and the
 * else branch first reference a class member, which can trigger that class's initialization before
 * action runs.
 */
package com.evernote.ui.long_image.watermark

import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.ui.workspace.manage.ManageWorkspaceFragment
import com.obnevio.material.vip.common.sync.MaterialSyncService
import com.obnevio.peltelio.views.CloudFontClassifyFragment
import io.reactivex.functions.Consumer

/**
 * Consumer that passes each value on to [action]; [kind] tells the call sites apart.
 */
class WorkspaceSyncConsumer<T>(
    @JvmField val action: (T) -> Unit,
    @JvmField val kind: Int,
) : Consumer<T> {

    override fun accept(value: T) {
        when (kind) {
            // Any kind outside 0 to 5 falls to the else branch, which still calls action.
            0, 3, 4 -> action.invoke(value)
            1 -> {
                WorkspaceDetailFragment.Companion
                action.invoke(value)
            }
            2 -> {
                ManageWorkspaceFragment.NO_RESULT
                action.invoke(value)
            }
            5 -> {
                MaterialSyncService.Companion
                action.invoke(value)
            }
            else -> {
                CloudFontClassifyFragment::class
                action.invoke(value)
            }
        }
    }
}
