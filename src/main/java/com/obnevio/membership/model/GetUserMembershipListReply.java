package com.obnevio.membership.model;

import java.util.List;

/**
 * Reply of getUserMembershipList, filled by Gson: the account's memberships, one entry per type.
 */
public class GetUserMembershipListReply {
    public Data data;

    public static class Data {
        public List<Membership> memberships;
    }
}
