package com.evernote.billing;

/**
 * Billing could not be used: no store is initialized for the account, or the store failed.
 */
public class BillingException extends Exception {

    public BillingException(String message) {
        super(message);
    }

    public BillingException(String message, Throwable cause) {
        super(message, cause);
    }
}
