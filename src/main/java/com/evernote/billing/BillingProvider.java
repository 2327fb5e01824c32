package com.evernote.billing;

import billing.BillingProviderType;

/**
 * The store an account buys through, as {@link BillingUtil#getBillingProvider()} hands it out once billing is
 * initialized.
 */
public interface BillingProvider {

    BillingProviderType getType();
}
