package com.obnevio.wallet.request.reply.model;

/**
 * State of a wallet order. Order parcels it as status() and reads it back by position in
 * values(), so status() is the position.
 */
public enum OrderStatus {
    UNPAID,
    PAID,
    FAILED,
    EXPIRED,
    REFUND;

    public int status() {
        return ordinal();
    }
}
