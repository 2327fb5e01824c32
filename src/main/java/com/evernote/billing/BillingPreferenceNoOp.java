package com.evernote.billing;

import com.evernote.util.EmptySharedPreferences;

/** The billing preferences of an account without billing (BillingUtilNoOp): nothing is read or kept. */
public class BillingPreferenceNoOp extends BillingPreference {

    public BillingPreferenceNoOp() {
        super(EmptySharedPreferences.INSTANCE);
    }
}
