package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * An author recommended in the feed: the author, the line shown under the name, and whether the
 * author is the viewer. hadTrack is local: set once the author's show has been tracked.
 */
@Keep
public class RecommendAuthorInfor {
    public BlogUser blogUser;
    public String title;
    public boolean isViewer;
    public transient boolean hadTrack;

    @Keep
    public static class BlogUser {
        public int userId;
        public String encryptedUserId;
        public String nickname;
        public String avatarUrl;
        public int publishCounter;
        public int followedCounter;
    }
}
