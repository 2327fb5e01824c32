/*
 * Binds an activity and a blog user so that a later Boolean result is passed to
 * HomePageActivity.updateFollowedCount; a non-Boolean argument throws ClassCastException, and the
 * function returns null.
 */
package com.evernote.ui;

import com.obnevio.discoveryinxiang.model.BlogUser;

import app.functional.UnaryFunction;

public final class HomePageBooleanCallback implements UnaryFunction {
    public final HomePageActivity activity;
    public final BlogUser blogUser;

    public HomePageBooleanCallback(HomePageActivity homePageActivity, BlogUser blogUser2) {
        this.activity = homePageActivity;
        this.blogUser = blogUser2;
    }

    @Override
    public final Object invoke(Object obj) {
        HomePageActivity.updateFollowedCount(this.activity, this.blogUser, (Boolean) obj);
        return null;
    }
}
