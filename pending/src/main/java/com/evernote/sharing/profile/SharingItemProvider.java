/*
 * Supplies a sharing recipient as a publish item. getValue has the participant factory build a
 * ParticipantInfo from a SharingRecipient view of the stored recipient, then copies the
 * recipient's source onto it.
 */
package com.evernote.sharing.profile;

import com.evernote.messaging.ParticipantInfo;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.ui.helper.EntityHelper;

class SharingItemProvider implements NewSharingPresenter.PublishItem {
    final ProfileSharingListFragment.RecipientItem recipientSource;

    SharingItemProvider(ProfileSharingListFragment fragment, ProfileSharingListFragment.RecipientItem recipient) {
        this.recipientSource = recipient;
    }

    @Override public Object getValue() {
        ParticipantInfo recipient = EntityHelper.ParticipantFactory.create(new SharingRecipient(this));
        recipient.source = recipientSource.getSource();
        return recipient;
    }

    @Override public int getItemType() {
        return 0;
    }
}
