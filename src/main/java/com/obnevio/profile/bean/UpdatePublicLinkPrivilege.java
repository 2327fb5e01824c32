package com.obnevio.profile.bean;

/** Response of the "updatePublicLinkPrivilege" request; subscribers only read its httpCode. */
public class UpdatePublicLinkPrivilege extends ProfileBaseBean {
}
