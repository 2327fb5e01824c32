/*
 * Presents the provider's recipient as an invitation. The display name and privilege are read from
 * the recipient each time they are requested, with the privilege converted by findByValue, and the
 * recipient identity id is fixed at 0.
 */
package com.evernote.sharing.profile;

import app.model2.InvitationInfo;
import app.image.SharePrivilege;

class SharingRecipient extends InvitationInfo {
    final SharingItemProvider provider;

    SharingRecipient(SharingItemProvider providerHack) {
        provider = providerHack;
    }

    @Override
    public String getDisplayName() {
        return provider.recipientSource.recipient.getDisplayName();
    }

    @Override
    public SharePrivilege getPrivilege() {
        return SharePrivilege.findByValue(provider.recipientSource.recipient.getPrivilege());
    }

    @Override public long getRecipientIdentityId() {
        return 0;
    }
}
