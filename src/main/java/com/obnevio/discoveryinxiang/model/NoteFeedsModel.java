/*
 * Response model for a feed page. It gathers note lists, card groups, courses, recommended
 * articles, modules, banners and followed authors, each with its own pagination or more-flag.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class NoteFeedsModel {
    public List<NoteFeedsItem> blogNote;
    public boolean hasMoreNote;
    /**
     * The JSON key "hasMore" is mapped to this field name.
     */
    @SerializedName("hasMore")
    public boolean isCanLookMoreRecBlog;
    @SerializedName("pagination")
    public NotePagination pagination;
    public List<CardGroupInfo> cardHolder;
    public boolean hasMoreCardHolder;

    /**
     * Kept separate from the "pagination" field above, so each list can be paged independently.
     */
    @SerializedName("notePagination")
    public NotePagination notePagination;
    public List<RecommendCourseItem> courses;
    public NotePagination coursePagination;
    public String recommendTitle;
    public List<NoteFeedsItem> recommendArtcle;
    public List<NoteModelInfo> recommendModule;

    public List<NoteFeedsBannerInfo> banner;
    public CommonResponse commonResponse;

    public List<RecommendAuthorInfor> follower;
}
