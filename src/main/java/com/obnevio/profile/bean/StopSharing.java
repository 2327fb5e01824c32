package com.obnevio.profile.bean;

/** Response of the "stopSharing" request; subscribers only read its httpCode. */
public class StopSharing extends ProfileBaseBean {
}
