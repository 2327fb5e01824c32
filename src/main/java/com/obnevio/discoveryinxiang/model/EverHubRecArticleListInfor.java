/*
 * Data holder for a recommended-article list: share info, the notes, a more-notes flag and
 * pagination.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class EverHubRecArticleListInfor {

    public ShareInfo shareInfo;
    public boolean hasMoreNote;
    public List<NoteFeedsItem> blogNote;
    @SerializedName("pagination")
    public NotePagination pagination;
}
