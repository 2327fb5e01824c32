package com.obnevio.profile.bean;

/**
 * Posted on the bus when the user picks who may edit through the shared link: 0 read only,
 * 1 editable, 2 editable by invitation.
 */
public class FetchSharedEditPrivilege {

    private final int privilege;

    public FetchSharedEditPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public int getPrivilege() {
        return privilege;
    }
}
