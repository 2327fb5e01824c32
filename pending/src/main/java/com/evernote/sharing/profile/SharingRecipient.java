package com.evernote.sharing.profile;

import com.evernote.y.f.u_2;
import com.evernote.y.h.b1;

/**
 * Reads the name and privilege from the provider's recipient on every call, so later changes to
 * that row show through.
 */
class SharingRecipient extends u_2 {
    final SharingItemProvider provider;

    SharingRecipient(SharingItemProvider providerHack) {
        provider = providerHack;
    }

    @Override
    public String getDisplayName() {
        return provider.recipientSource.recipient.getDisplayName();
    }

    @Override
    public b1 getPrivilege() {
        return b1.findByValue(provider.recipientSource.recipient.getPrivilege());
    }

    /**
     * Always 0. No identity id is carried.
     */
    @Override public long getRecipientIdentityId() {
        return 0;
    }
}
