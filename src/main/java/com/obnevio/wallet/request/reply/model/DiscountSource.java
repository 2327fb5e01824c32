package com.obnevio.wallet.request.reply.model;

/**
 * Where an order's discount comes from. Order parcels it as source() and reads it back by
 * position in values(). NONE: the order has no discount.
 */
public enum DiscountSource {
    NONE;

    public int source() {
        return ordinal();
    }
}
