/*
 * Receives each membership with a flag saying whether its level exceeds BASIC.
 */
package com.obnevio.membership;

import com.obnevio.membership.model.Membership;

public interface MembershipListener {
    void onMembershipChanged(Membership membership, boolean z);
}
