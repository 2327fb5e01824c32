package com.evernote.cardscan;

import androidx.annotation.Nullable;

/**
 * Why a business card scan or a LinkedIn look-up failed: one of the codes below and the exception
 * that caused it, if any. The card screen offers a retry for {@link #NETWORK} and {@link #SERVER}
 * and names the LinkedIn failures (6 to 8).
 */
public final class CardscanError {

    public static final int NONE = 0;
    /** the service could not be reached */
    public static final int NETWORK = 1;
    /** the service answered with an error */
    public static final int SERVER = 2;
    /** the image could not be read or held no card */
    public static final int PARSE = 3;
    /** the account may not scan cards (quota or service level) */
    public static final int NOT_ALLOWED = 4;
    /** no LinkedIn account is connected */
    public static final int LINKED_IN_NOT_CONNECTED = 5;
    public static final int LINKED_IN_LIMIT_REACHED = 6;
    public static final int LINKED_IN_USER_NOT_FOUND = 7;
    public static final int LINKED_IN_AUTH_TOKEN_REVOKED = 8;

    private final int mErrorCode;
    @Nullable
    private final Throwable mException;

    public CardscanError(int errorCode, @Nullable Throwable exception) {
        mErrorCode = errorCode;
        mException = exception;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Nullable
    public Throwable getException() {
        return mException;
    }

    @Override
    public String toString() {
        return "CardscanError{code=" + mErrorCode + ", exception=" + mException + '}';
    }
}
