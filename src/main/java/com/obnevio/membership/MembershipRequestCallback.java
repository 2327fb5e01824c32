/*
 * Handles the membership-list response for one requested type. On success it replaces the
 * manager's stored reply and copies the MATERIAL_VIP and AI_VIP levels into the account info. It
 * also tells each type's listeners whether that membership is above BASIC. If the requested type
 * came back at BASIC, it schedules a RetryFetchRunnable after 3000 ms. Failures are only logged.
 */
package com.obnevio.membership;

import com.google.gson.Gson;
import com.obnevio.membership.model.GetUserMembershipListReply;
import com.obnevio.membership.model.Membership;
import com.obnevio.membership.model.MembershipType;
import app.image.ServiceLevel;
import app.net.callback.ResponseHandler;

import java.util.List;

class MembershipRequestCallback extends ResponseHandler {
    final MembershipManager manager;
    final MembershipType type;

    MembershipRequestCallback(MembershipManager membershipManager, MembershipType membershipType) {
        this.manager = membershipManager;
        this.type = membershipType;
    }

    @Override
    public void onFailure(int i, String str) {
        MembershipManager.LOG.error(str, null);
    }

    @Override
    public void onSuccess(int i, String str) {
        // The reply is stored before the null checks, so a body that parses to null also clears
        // earlier data.
        this.manager.membershipReply = new Gson().fromJson(str, GetUserMembershipListReply.class);
        GetUserMembershipListReply getUserMembershipListReply = this.manager.membershipReply;
        if (getUserMembershipListReply != null && getUserMembershipListReply.data != null && getUserMembershipListReply.data.memberships != null) {
            boolean z = false;
            for (Membership membership : this.manager.membershipReply.data.memberships) {
                boolean z2 = false;
                // Only the requested type, and never NONE, sets z; if several memberships match,
                // the last one decides.
                if (this.type == membership.membershipType && MembershipType.NONE != this.type) {
                    z = membership.serviceLevel.getValue() == ServiceLevel.BASIC.getValue();
                }
                // z2 is worked out per membership: a level value above BASIC's gives that type's
                // listeners true, and BASIC or lower gives false.
                if (membership.serviceLevel.getValue() > ServiceLevel.BASIC.getValue()) {
                    z2 = true;
                }
                MembershipType membershipType = membership.membershipType;
                if (membershipType == MembershipType.MATERIAL_VIP) {
                    com.evernote.util.AccountUtils.accountManager().getAccount().getInfo().setPeanutsLevel(membership.serviceLevel);
                } else if (membershipType == MembershipType.AI_VIP) {
                    com.evernote.util.AccountUtils.accountManager().getAccount().getInfo().setAiLevel(membership.serviceLevel);
                }
                List<MembershipListener> list = this.manager.listenersByType.get(membership.membershipType);
                if (list != null) {
                    for (MembershipListener membershipListener : list) {
                        if (membershipListener != null) {
                            membershipListener.onMembershipChanged(membership, z2);
                        }
                    }
                }
            }
            // The requested membership is still basic: poll again, at most about ten times.
            if (z) {
                MembershipManager membershipManager = this.manager;
                // For example, each RetryFetchRunnable run adds one, so after the 11th retry a
                // still-basic reply finds 11 > 10, resets the counter and stops polling.
                if (membershipManager.retryCount > 10) {
                    membershipManager.retryCount = 0;
                } else {
                    membershipManager.handler.postDelayed(new RetryFetchRunnable(this), 3000);
                }
            }
        }
    }
}
