/*
 * Adjusts a recommended author's follower count after the follow button toggles, logs the matching
 * follow event, and redraws the fans label in that author's row holder. Both the author and the
 * holder are fixed when the callback is built.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import kotlin.jvm.functions.Function1;
import app.util.text.StringListUtils;

import com.evernote.client.tracker.Tracker;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.model.RecommendAuthorInfor;

public final class FollowToggleCallback implements Function1 {

    public final RecommendAuthorInfor.BlogUser blogUser;
    public final NoteRecommendAuthorAdapter.RecommendAuthorHolder holder;

    public FollowToggleCallback(RecommendAuthorInfor.BlogUser blogUser, NoteRecommendAuthorAdapter
            .RecommendAuthorHolder recommendAuthorHolder) {
        this.blogUser = blogUser;
        this.holder = recommendAuthorHolder;
    }

    @Override
    public final Object invoke(Object obj) {
        RecommendAuthorInfor.BlogUser blogUser = this.blogUser;
        final NoteRecommendAuthorAdapter.RecommendAuthorHolder recommendAuthorHolder = this
                .holder;
        // A true argument lowers followedCounter by one and logs cancel_follow; false raises it by
        // one and logs add_follow. The argument must be a non-null Boolean or the cast and
        // unboxing fail.
        if (((Boolean) obj).booleanValue()) {
            blogUser.followedCounter--;
            Tracker.trackEvent("discover", "recommend", "cancel_follow", null);
        } else {
            blogUser.followedCounter++;
            Tracker.trackEvent("discover", "recommend", "add_follow", null);
        }
        // The same counter picks the plural form and, formatted with a limit of 999, fills in the
        // text.
        recommendAuthorHolder.fansNumView.setText(recommendAuthorHolder.fansNumView
                .getResources().getQuantityString(R.plurals.everhub_fans, blogUser
                        .followedCounter, StringListUtils.formatCountWithLimit(blogUser
                        .followedCounter, 999)));
        return null;
    }

}
