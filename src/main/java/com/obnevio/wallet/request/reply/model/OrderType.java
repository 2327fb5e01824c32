package com.obnevio.wallet.request.reply.model;

/**
 * Kind of a wallet order. Order parcels it as type() and reads it back by position in values().
 */
public enum OrderType {
    BALANCE_DEPOSIT,
    PURCHASE_PRODUCT;

    public int type() {
        return ordinal();
    }
}
