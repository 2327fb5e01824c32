package com.obnevio.profile.bean;

/** Response of the "quitSharing" request; subscribers only read its httpCode. */
public class QuitSharing extends ProfileBaseBean {
}
