/*
 * Binds an activity and a blog user so that a follow-status response arriving later is passed to
 * HomePageActivity.updateFollowButton. The argument is cast to EverHubGetFollowStatusResponse, so
 * any other type throws ClassCastException; the function returns null.
 */
package com.evernote.ui;

import com.obnevio.discoveryinxiang.model.BlogUser;
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse;

import app.functional.UnaryFunction;

public final class HomePageFollowCallback implements UnaryFunction {
    public final HomePageActivity activity;
    public final BlogUser blogUser;

    public HomePageFollowCallback(HomePageActivity homePageActivity, BlogUser blogUser2) {
        this.activity = homePageActivity;
        this.blogUser = blogUser2;
    }

    @Override
    public final Object invoke(Object obj) {
        HomePageActivity.updateFollowButton(this.activity, this.blogUser, (EverHubGetFollowStatusResponse) obj);
        return null;
    }
}
