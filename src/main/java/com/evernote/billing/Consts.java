package com.evernote.billing;

/**
 * Codes of the store's in-app billing service.
 */
public final class Consts {

    private Consts() {
    }

    /** Where a purchase stands: paid, or waiting for the payment to clear. */
    public enum PurchaseState {
        PURCHASED,
        PENDING
    }

    /** The billing service's answer to a request; the ordinal is the service's numeric code (0 = OK). */
    public enum ResponseCode {
        RESULT_OK
    }
}
