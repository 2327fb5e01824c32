package com.obnevio.profile.bean;

/** Response of the "saveContactedUser" request; subscribers only read its httpCode. */
public class SaveContactedUser extends ProfileBaseBean {
}
