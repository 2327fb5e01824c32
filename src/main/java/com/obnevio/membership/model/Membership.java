/*
 * Plain data for one membership, filled by Gson from the list reply.
 */
package com.obnevio.membership.model;

import app.image.ServiceLevel;

public class Membership {
    public MembershipType membershipType;
    public long npd;
    public int purchaseType;
    public boolean resetting;
    public ServiceLevel serviceLevel;
}
