/*
 * Forwards membership changes to the fragment's command dispatcher as the new member flag.
 */
package com.obnevio.peltelio.note

import com.obnevio.membership.MembershipListener
import com.obnevio.membership.model.Membership

internal class MembershipChangeListener(
    private val fragment: PelteLioFragment
) : MembershipListener {
    override fun onMembershipChanged(membership: Membership?, isMember: Boolean) {
        // The non-null assertion throws if the dispatcher is null when a change arrives.
        fragment.commandDispatcher!!.updateUserInfo(isMember)
    }

}
