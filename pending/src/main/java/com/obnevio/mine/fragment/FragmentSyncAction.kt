package com.obnevio.mine.fragment

import com.evernote.client.SyncService
import js.a_2

class FragmentSyncAction(private val fragment: MineFragment) : a_2 {
    /**
     * Requests a sync for the fragment's account when run.
     */
    override fun run() {
        SyncService.requestSync(fragment.account)
    }
}
