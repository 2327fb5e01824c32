package com.obnevio.mine.fragment

import com.evernote.client.SyncService
import io.reactivex.functions.Action

/**
 * Fetches the fragment's account's user (and with it the premium and membership state) again when
 * run, so that the mine page shows the membership a redeem reported as already held.
 */
internal class MembershipRefreshAction(private val fragment: MineFragment) : Action {
    override fun run() {
        SyncService.forceRefreshUserAndPremiumInfo(fragment.account)
    }
}
