package com.obnevio.profile.bean;

/** Response of the "savePublicLinkPrivilege" request; subscribers only read its httpCode. */
public class SavePublicLinkPrivilege extends ProfileBaseBean {
}
