package com.obnevio.wallet.request.reply.model;

/**
 * Client a payment was made from. The pay-by-balance request sends ordinal(): ANDROID stands
 * at 3, the clientType that the wallet balance request sends.
 */
public enum ClientType {
    UNDEFINED,
    WEB,
    IOS,
    ANDROID
}
