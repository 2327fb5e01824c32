/*
 * Adapts one member row into a NewSharingPresenter.PublishItem, turning the member's name,
 * privilege and id into a MessagingRecipient through NoteListCursor.ShareRecipient.fromInvitation.
 */
package com.evernote.ui.cooperation.member;

import com.evernote.messaging.MessagingRecipient;
import com.evernote.sharing.NewSharingPresenter;
import com.evernote.ui.helper.NoteListCursor;

import app.model2.InvitationInfo;
import app.image.SharePrivilege;

class MemberSharingCallback implements NewSharingPresenter.PublishItem {
    final CooperationSpaceNoteMemberListFragment.MemberItem memberItem;

    MemberSharingCallback(CooperationSpaceNoteMemberListFragment fragment, CooperationSpaceNoteMemberListFragment.MemberItem memberItem) {
        this.memberItem = memberItem;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public Object getValue() {
        // A new recipient is built on each call, and the anonymous InvitationInfo reads memberItem
        // only when its getters are called.
        MessagingRecipient sharedRecipient = NoteListCursor.ShareRecipient.fromInvitation(new InvitationInfo() {

            @Override
            public String getDisplayName() {
                return MemberSharingCallback.this.memberItem.member.getDisplayName();
            }

            @Override
            public SharePrivilege getPrivilege() {
                // findByValue maps the stored integer privilege to the matching enum constant.
                return SharePrivilege.findByValue(MemberSharingCallback.this.memberItem.privilege);
            }

            @Override
            public long getRecipientIdentityId() {
                return 0;
            }
        });
        // The member id must be a decimal integer string: "1234" sets userId 1234, while a
        // non-numeric id throws NumberFormatException out of getValue.
        sharedRecipient.userId = Integer.parseInt(this.memberItem.getId());
        return sharedRecipient;
    }
}
