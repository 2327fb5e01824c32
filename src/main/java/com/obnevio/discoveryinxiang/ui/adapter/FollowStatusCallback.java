/*
 * Handles the result of a follow-status lookup for one recommended-author row, built with that
 * row's holder and the author's user record. A response sets the follow button's state from it and
 * the author's encrypted and numeric ids, shows the button and installs a toggle handler for the
 * same author and row.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse;
import com.obnevio.discoveryinxiang.model.RecommendAuthorInfor;

import kotlin.jvm.functions.Function1;

public final class FollowStatusCallback implements Function1 {
    public final NoteRecommendAuthorAdapter.RecommendAuthorHolder holder;
    public final RecommendAuthorInfor.BlogUser blogUser;

    public FollowStatusCallback(NoteRecommendAuthorAdapter.RecommendAuthorHolder recommendAuthorHolder, RecommendAuthorInfor.BlogUser blogUser) {
        this.holder = recommendAuthorHolder;
        this.blogUser = blogUser;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        EverHubGetFollowStatusResponse everHubGetFollowStatusResponse = (EverHubGetFollowStatusResponse) obj;
        if (everHubGetFollowStatusResponse != null) {
            this.holder.followButton.setStateByResponse(everHubGetFollowStatusResponse, this.blogUser.encryptedUserId, String.valueOf(this.blogUser.userId));
            this.holder.followButton.setVisibility(0);
            this.holder.followButton.setFollowClickedEvent(new FollowToggleCallback(this.blogUser, this.holder));
            return null;
        }
        // A null response leaves the button INVISIBLE, so it keeps its space in the row.
        this.holder.followButton.setVisibility(4);
        return null;
    }
}
