package com.obnevio.profile.bean;

/** Response of the "deleteSharedPrivilege" request; subscribers only read its httpCode. */
public class DeleteSharedPrivilege extends ProfileBaseBean {
}
