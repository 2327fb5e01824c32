/*
 * Extends CommonUserInfo with a blog profile's counters, region and service level. The three
 * nullable counters are read through getters that turn null into 0.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public class BlogUser extends CommonUserInfo {
    /**
     * The int counters default to 0 when absent.
     */
    public int savedCounter;
    public int publishCounter;
    public int clipperPublishCounter;

    /**
     * Boxed so a missing value stays null instead of defaulting.
     */
    @Nullable
    public Integer followingCounter;

    @Nullable
    public Integer followedCounter;

    @Nullable
    public Integer likedCounter;

    public String ipRegion;

    public int serviceLevel;

    /**
     * Copies the seven shared profile fields. Every counter, ipRegion and serviceLevel keeps its
     * default of 0 or null.
     */
    public static BlogUser convertFromCommonUserInfo(CommonUserInfo commonUserInfo) {
        BlogUser blogUser = new BlogUser();
        blogUser.avatarUrl = commonUserInfo.avatarUrl;
        blogUser.nickname = commonUserInfo.nickname;
        blogUser.userId = commonUserInfo.userId;
        blogUser.backgroundImageUrl = commonUserInfo.backgroundImageUrl;
        blogUser.introduction = commonUserInfo.introduction;
        blogUser.registerTime = commonUserInfo.registerTime;
        blogUser.encryptedUserId = commonUserInfo.encryptedUserId;
        return blogUser;
    }

    /**
     * A null counter is reported as 0, so callers can use the value without a null check.
     */
    public int getFollowedCounter() {
        return followedCounter == null ? 0 : followedCounter;
    }

    public int getFollowingCounter() {
        return followingCounter == null ? 0 : followingCounter;
    }

    public int getLikedCounterCounter() {
        return likedCounter == null ? 0 : likedCounter;
    }
}
