package com.obnevio.membership.model;

/**
 * Body of getUserMembershipList. The account travels in the "auth" header, so the body carries
 * no fields and is sent as an empty JSON object.
 */
public class GetUserMembershipListRequest {
}
