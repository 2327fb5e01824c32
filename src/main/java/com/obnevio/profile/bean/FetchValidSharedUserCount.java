package com.obnevio.profile.bean;

/** Response of the "fetchValidSharedUserCount" request; subscribers only read its httpCode. */
public class FetchValidSharedUserCount extends ProfileBaseBean {
}
