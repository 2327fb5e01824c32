package com.obnevio.profile.bean;

/**
 * Who may edit a note through its shared link. The ordinal is what screens pass around, in the
 * same order as FetchSharedEditPrivilege's values.
 */
public enum EditPrivilege {
    EDIT_DISABLE,
    EDIT_ONLY,
    EDIT_INVITATION
}
