package com.obnevio.profile.bean;

/** Response of the "fetchContactedUserByIdList" request; subscribers only read its httpCode. */
public class FetchContactedUserByIdList extends ProfileBaseBean {
}
