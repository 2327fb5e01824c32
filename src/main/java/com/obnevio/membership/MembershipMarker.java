package com.obnevio.membership;

/**
 * Declares no members, so implementing it requires nothing.
 */
public interface MembershipMarker {
}
