package com.obnevio.membership;

import com.obnevio.membership.model.MembershipType;

import java.util.List;

/**
 * Told the membership types once they are loaded.
 */
public interface MembershipMarker {
    void onMembershipDataLoaded(List<MembershipType> membershipTypes);
}
