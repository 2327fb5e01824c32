/*
 * Starts a home-background material sync when a membership change concerns the current card.
 */
package com.obnevio.mine.activity

import com.obnevio.material.vip.common.sync.MaterialSyncService
import com.obnevio.membership.MembershipListener
import com.obnevio.membership.model.Membership
import material.MaterialType

class BackgroundMembershipListener(private val activity: com.obnevio.mine.activity.ChooseBackgroundActivity) : MembershipListener {

    override fun onMembershipChanged(membership: Membership?, isCurCard: Boolean) {
        // Changes for other cards are ignored, so no sync starts for them.
        if (isCurCard) MaterialSyncService.Companion.startSync(MaterialType.HOME_BACKGROUND)
    }
}
