/*
 * Wraps a shared member row as a publishable item of type 0, whose value is a messaging recipient
 * built from the member's membership.
 */
package com.evernote.sharing.profile;

import com.evernote.messaging.MessagingRecipient;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.ui.helper.NoteListCursor;

class ProfileSharingItemProvider implements NewSharingPresenter.PublishItem {
    final ProfileSharingListFragment.SharedMemberItem provider;

    /**
     * The fragment argument is not kept; only the member item is stored.
     */
    ProfileSharingItemProvider(ProfileSharingListFragment fragment, ProfileSharingListFragment.SharedMemberItem item) {
        this.provider = item;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public Object getValue() {
        MessagingRecipient sharedRecipient = NoteListCursor.ShareRecipient.fromInvitation(new SharingRecipientInfo(this));
        // Set after the recipient is built, so it replaces any user id that fromInvitation filled
        // in.
        sharedRecipient.userId = provider.getUserId();

        return sharedRecipient;
    }
}
