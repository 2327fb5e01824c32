/*
 * An Rx Action whose run asks SyncService to sync the fragment's account.
 */
package com.obnevio.mine.fragment

import com.evernote.client.SyncService
import io.reactivex.functions.Action

class FragmentSyncAction(private val fragment: MineFragment) : Action {
    override fun run() {
        SyncService.requestSync(fragment.account)
    }
}
