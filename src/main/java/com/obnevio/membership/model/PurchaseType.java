package com.obnevio.membership.model;

/**
 * Names four purchase kinds; Membership stores purchaseType as an int.
 */
public enum PurchaseType {
    NO_PURCHASE,
    PURCHASE,
    PRESENT,
    YX_SYNC
}
