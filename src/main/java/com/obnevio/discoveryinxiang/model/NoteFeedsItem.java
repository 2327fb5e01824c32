/*
 * Serializable data holder for one published blog note in a feed. It combines author fields,
 * content fields, counters, viewer flags and status fields. The helper methods derive type and
 * review state from the integer fields; for example, isAuditPending and isAuditRejected both feed
 * showStatusTips.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.io.Serializable;

@Keep
public class NoteFeedsItem implements Serializable {

    public static final String DISCOVERY_APP = "DISCOVERY_APP";

    /**
     * Also written by SearchResultNoteInfo.setId, which reads it back through getId.
     */
    public int blogNoteId;
    public int userId;
    public String userAvatarUrl;
    public String encryptedUserId;
    public String title;
    public String description;
    public String enmlContent;
    public String tags;
    public int repliedCounter;
    public int likedCounter;
    public int savedCounter;

    public String htmlContent;
    public boolean hasSavedByViewer;
    public boolean hasLikedByViewer;
    public boolean isInDiscovery;
    public boolean isRepliable;
    public long publishTime;
    public int templateId;
    public int publishStatus;
    public String noteGuid;
    public int auditStatus;
    public int autoAuditStatus;
    public int subjectBlogNoteId;
    public String srcTitle;
    public String srcCreateTime;
    public String srcNotebookGuid;
    public String clipperSourceUrl;
    public int noteType;
    public String userNickname;
    public ShareInfo shareInfo;
    public String channel;
    public String discoveryCategory;
    public int discoveryCategoryId;
    public String snapshotUrl;
    public String serviceLevelFloor;
    public double score;
    public double rankScore;
    public int showIndex;

    /**
     * Not set from the response data; it starts false for each new item.
     */
    public boolean hadTrack = false;

    /**
     * 是否是刊登状态
     */
    public boolean isPublishSuccess() {
        return publishStatus == 1;
    }

    /**
     * Each type check compares noteType with one fixed value, so at most one of this method and
     * isWechatClipperType can be true for an item.
     */
    public boolean isRecBlogCursorType() {
        return noteType == 4;
    }

    public boolean isWechatClipperType() {
        return noteType == 3;
    }

    /**
     * Any positive templateId counts; 0 or a negative value does not.
     */
    public boolean isTemplateNote() {
        return templateId > 0;
    }

    public boolean isAuditPending() {
        // The auditStatus of 4 overrides a pending automatic audit. For example, autoAuditStatus 1
        // with auditStatus 4 gives false here, while isAuditRejected gives true.
        return (autoAuditStatus == 1 && auditStatus != 4) || auditStatus == 1;
    }

    public boolean isAuditRejected() {
        // Either status alone at 4 is enough, whatever the other one is.
        return autoAuditStatus == 4 || auditStatus == 4;
    }

    /**
     * True when the item is pending under isAuditPending or rejected under isAuditRejected.
     */
    public boolean showStatusTips() {
        return isAuditPending() || isAuditRejected();
    }
}
