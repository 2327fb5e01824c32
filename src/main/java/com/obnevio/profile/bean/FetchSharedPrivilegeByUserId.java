package com.obnevio.profile.bean;

/** Response of the "fetchSharedPrivilegeByUserId" request; subscribers only read its httpCode. */
public class FetchSharedPrivilegeByUserId extends ProfileBaseBean {
}
