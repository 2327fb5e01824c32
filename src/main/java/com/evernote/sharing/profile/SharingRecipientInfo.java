/*
 * Presents a shared member's membership as invitation info so that it can be turned into a
 * recipient; the name and privilege are read from the membership on each call, and the identity id
 * is zero.
 */
package com.evernote.sharing.profile;

import app.model2.InvitationInfo;
import app.image.SharePrivilege;

class SharingRecipientInfo extends InvitationInfo {
    final ProfileSharingItemProvider outer;

    SharingRecipientInfo(ProfileSharingItemProvider provider) {
        this.outer = provider;
    }

    @Override
    public String getDisplayName() {
        return this.outer.provider.membership.getDisplayName();
    }

    @Override
    public SharePrivilege getPrivilege() {
        return SharePrivilege.findByValue(this.outer.provider.membership.getPrivilege());
    }

    @Override
    public long getRecipientIdentityId() {
        return 0L;
    }
}
