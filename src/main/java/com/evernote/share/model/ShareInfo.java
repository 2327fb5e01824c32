package com.evernote.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What is shared to a channel (WeChat, Weibo, QQ, a link ...): the texts and link, the picture in
 * one of its forms, the WeChat mini program to open, and where the share was started from. Web
 * pages and the discovery service send it as JSON; screens pass it on as a Serializable extra
 * (bmp and uri must be null by then).
 */
public class ShareInfo implements Serializable, Cloneable {

    private static final int MSG_TYPE_COMMON = 0;
    private static final int MSG_TYPE_IMG = 1;
    private static final int MSG_TYPE_FILE = 2;

    private static final int FROM_UNKNOWN = 0;
    private static final int FROM_USER_HOME_PAGE = 1;
    private static final int FROM_PUBLIC_NOTE_DETAIL = 2;
    private static final int FROM_EVERHUB_NOTE_DETAIL = 3;
    private static final int FROM_TOPIC_LIST = 4;
    private static final int FROM_TAG_TOPIC_LIST = 5;
    private static final int FROM_CHANNEL = 6;
    private static final int FROM_FOLLOW_LIST_NO_FANS = 7;
    private static final int FROM_REC_BLOG_MORE = 8;

    public String title;
    public String summary;
    public String targetUrl;
    /** A picture to share, as a URL or path. */
    public String image;
    /** A picture saved on the device, shared as an image message. */
    public String imageLocalPath;
    /** A thumbnail or whole picture, already encoded. */
    public byte[] thumbData;
    /** A file shared as a file message. */
    public Uri uri;
    /** The channels a share dialog offers: "wechat", "moments", "qq", "weibo", "copylink". */
    public List<String> showChannels = new ArrayList<>();
    public String weiboDescription;
    public String wxMiniAppId;
    public String wxMiniAppPath;
    public int wxMiniAppType;
    public String wxMiniAppIcon;
    public String wxMiniAppImage;
    public String articleImg;
    public String articleAuthor;
    public String articleAuthorAvatar;
    public boolean isTemplateShare;
    public boolean isActivityShare;

    private Bitmap bmp;
    private int shareType;
    private long publishTime;
    private boolean isClipper;
    private int msgType = MSG_TYPE_COMMON;
    private boolean displayMiniAppOnWxMsg;
    private int fromType = FROM_UNKNOWN;

    public ShareInfo() {
    }

    public ShareInfo(String title, String summary, String targetUrl) {
        this.title = title;
        this.summary = summary;
        this.targetUrl = targetUrl;
    }

    public ShareInfo(String title, String summary, String targetUrl, String image, String articleAuthor) {
        this(title, summary, targetUrl);
        this.image = image;
        this.articleAuthor = articleAuthor;
    }

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public boolean isClipper() {
        return isClipper;
    }

    public void setIsClipper(boolean isClipper) {
        this.isClipper = isClipper;
    }

    /** The picture of the shared article, its author's name and avatar. */
    public void setArticleInfo(String articleImg, String articleAuthor, String articleAuthorAvatar) {
        this.articleImg = articleImg;
        this.articleAuthor = articleAuthor;
        this.articleAuthorAvatar = articleAuthorAvatar;
    }

    public boolean isMsgTypeCommon() {
        return msgType == MSG_TYPE_COMMON;
    }

    public boolean isMsgTypeImg() {
        return msgType == MSG_TYPE_IMG;
    }

    public boolean isMsgTypeFile() {
        return msgType == MSG_TYPE_FILE;
    }

    public void setMsgTypeToCommon() {
        msgType = MSG_TYPE_COMMON;
    }

    public void setMsgTypeToImg() {
        msgType = MSG_TYPE_IMG;
    }

    public void setMsgTypeToFile() {
        msgType = MSG_TYPE_FILE;
    }

    /** Whether a WeChat chat message opens the mini program rather than the web page. */
    public boolean isDisplayMiniAppOnWxMsg() {
        return displayMiniAppOnWxMsg;
    }

    public void enableDisplayMiniAppOnWxMsg() {
        displayMiniAppOnWxMsg = true;
    }

    public void disableDisplayMiniAppOnWxMsg() {
        displayMiniAppOnWxMsg = false;
    }

    public boolean isFromTypeUnkown() {
        return fromType == FROM_UNKNOWN;
    }

    public boolean isFromUserHomePage() {
        return fromType == FROM_USER_HOME_PAGE;
    }

    public void setFromUserHomePage() {
        fromType = FROM_USER_HOME_PAGE;
    }

    public boolean isFromPublicNoteDetail() {
        return fromType == FROM_PUBLIC_NOTE_DETAIL;
    }

    public void setFromPublicNoteDetail() {
        fromType = FROM_PUBLIC_NOTE_DETAIL;
    }

    public boolean isFromEverHubNoteDetail() {
        return fromType == FROM_EVERHUB_NOTE_DETAIL;
    }

    public void setFromEverHubNoteDetail() {
        fromType = FROM_EVERHUB_NOTE_DETAIL;
    }

    public boolean isFromTopicList() {
        return fromType == FROM_TOPIC_LIST;
    }

    public void setFromTopicList() {
        fromType = FROM_TOPIC_LIST;
    }

    public boolean isFromTagTopicList() {
        return fromType == FROM_TAG_TOPIC_LIST;
    }

    public void setFromTagTopicList() {
        fromType = FROM_TAG_TOPIC_LIST;
    }

    public boolean isFromChannel() {
        return fromType == FROM_CHANNEL;
    }

    public void setFromChannel() {
        fromType = FROM_CHANNEL;
    }

    public boolean isFromFollowListNoFans() {
        return fromType == FROM_FOLLOW_LIST_NO_FANS;
    }

    public void setFromFollowListNoFans() {
        fromType = FROM_FOLLOW_LIST_NO_FANS;
    }

    public boolean isFromRecBlogMore() {
        return fromType == FROM_REC_BLOG_MORE;
    }

    public void setFromRecBlogMore() {
        fromType = FROM_REC_BLOG_MORE;
    }

    /** A copy to change for one share; lists and arrays are shared with this one. */
    @Override
    public ShareInfo clone() {
        try {
            return (ShareInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
