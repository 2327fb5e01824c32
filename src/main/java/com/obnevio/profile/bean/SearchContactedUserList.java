package com.obnevio.profile.bean;

/** Response of the "searchContactedUserList" request; subscribers only read its httpCode. */
public class SearchContactedUserList extends ProfileBaseBean {
}
