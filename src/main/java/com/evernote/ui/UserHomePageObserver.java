/*
 * Receives user home page data for the activity. It clears the loading flag on every outcome and
 * sends inactive accounts to the log-off screen. Otherwise it binds the profile, stores the user
 * as the own or the other profile, keeps the first share info and builds share counts.
 */
package com.evernote.ui;

import android.text.TextUtils;

import com.evernote.AppPreferences;
import com.evernote.task.util.AndroidUtils;
import com.obnevio.discoveryinxiang.EverHubAccountLogOffActivity;
import com.obnevio.discoveryinxiang.model.BlogUser;
import com.obnevio.discoveryinxiang.model.CommonResponse;
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo;
import com.obnevio.discoveryinxiang.model.UserHomePageInfo;
import com.obnevio.discoveryinxiang.util.UserInfoManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import kotlin.Pair;

final class UserHomePageObserver implements Observer {

    final HomePageActivity activity;

    UserHomePageObserver(HomePageActivity homePageActivity) {
        this.activity = homePageActivity;
    }

    @Override
    public void onComplete() {
        EvernoteFragmentActivity.LOGGER.info("user_homepage_info onComplete", null);
        // onComplete and onError both clear loading, so a stream that ends without a value still
        // stops the loading state.
        this.activity.loading = false;
    }

    @Override
    public void onError(Throwable error) {
        EvernoteFragmentActivity.LOGGER.info("user_homepage_info \u8bf7\u6c42\u7ed3\u675f onError \uff1a" + error.getMessage(), null);
        this.activity.loading = false;
    }

    @Override
    public void onNext(Object obj) {
        UserHomePageInfo userHomePageInfo = (UserHomePageInfo) obj;
        // Cleared before any checks, so it is already false when a later branch returns.
        this.activity.loading = false;
        if (userHomePageInfo == null) {
            EvernoteFragmentActivity.LOGGER.info("user_homepage_info onNext \uff1auserHomePageInfo is null", null);
            return;
        }
        EvernoteFragmentActivity.LOGGER.info("user_homepage_info onNext \uff1a" + userHomePageInfo.toString(), null);
        CommonResponse commonResponse = userHomePageInfo.commonResponse;
        if (commonResponse != null) {
            String commonCode = commonResponse.commonCode;
            // An inactive account opens the log-off activity and finishes this one. It returns
            // before any binding, so no profile fields are set.
            if (commonCode != null && TextUtils.equals(commonCode, "USER_INACTIVE")) {
                BetterFragmentActivity baseActivity = this.activity;
                if (baseActivity != null) {
                    baseActivity.startActivity(AndroidUtils.newIntentWithExtras(baseActivity, EverHubAccountLogOffActivity.class, new Pair[0]));
                }
                this.activity.finish();
                EvernoteFragmentActivity.LOGGER.info("user_homepage_info onNext \uff1aUSER_INACTIVE ", null);
                return;
            }
        }
        // Without a blog user, binding and stored profile fields are skipped, but the share info
        // below is still taken.
        if (userHomePageInfo.blogUser != null) {
            HomePageActivity homePageActivity = this.activity;
            HomePageActivity.bindUserInfo(homePageActivity, homePageActivity.isOwnProfile(), userHomePageInfo.blogUser, userHomePageInfo.permission);
            // Only the own profile is saved through UserInfoManager and has its published and
            // saved counts written to default preferences. Another user's profile is only held on
            // the activity.
            if (this.activity.isOwnProfile()) {
                this.activity.blogUser = userHomePageInfo.blogUser;
                this.activity.permission = userHomePageInfo.permission;
                UserInfoManager.getInstance().saveUserInfo(userHomePageInfo.blogUser);
                AppPreferences.getDefaultPreferences().edit().putLong("pref_key_published_note_counts", userHomePageInfo.blogUser.publishCounter).apply();
                AppPreferences.getDefaultPreferences().edit().putLong("pref_key_saved_note_counts", userHomePageInfo.blogUser.savedCounter).apply();
            } else {
                this.activity.otherUser = userHomePageInfo.blogUser;
            }
        }
        // Only the first non-null share info is kept. Later responses do not replace it.
        if (this.activity.shareInfo == null) {
            this.activity.shareInfo = userHomePageInfo.shareInfo;
        }
        // Share counts need both a blog note and a blog user. The third count adds liked and
        // saved, so liked 3 and saved 4 give 7.
        if (userHomePageInfo.blogNote != null && userHomePageInfo.blogUser != null) {
            HomePageActivity homePageActivity2 = this.activity;
            BlogUser blogUser = userHomePageInfo.blogUser;
            homePageActivity2.shareUserInfo = new EverHubShareUserInfo(blogUser, blogUser.getFollowedCounter(), userHomePageInfo.blogUser.getFollowingCounter(), userHomePageInfo.blogUser.getLikedCounterCounter() + userHomePageInfo.blogUser.savedCounter, userHomePageInfo.blogUser.publishCounter);
        }
    }

    /**
     * The disposable is not kept, so this observer cannot cancel the subscription itself.
     */
    @Override
    public void onSubscribe(Disposable disposable) {
    }
}
