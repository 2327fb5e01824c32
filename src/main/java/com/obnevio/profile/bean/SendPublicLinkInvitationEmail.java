package com.obnevio.profile.bean;

/** Response of the "sendPublicLinkInvitationEmail" request; subscribers only read its httpCode. */
public class SendPublicLinkInvitationEmail extends ProfileBaseBean {
}
