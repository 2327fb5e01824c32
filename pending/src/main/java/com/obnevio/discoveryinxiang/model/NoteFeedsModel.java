package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

import se.a_2;

@Keep
public class NoteFeedsModel {
    public List<NoteFeedsItem> blogNote;
    public boolean hasMoreNote;
    /**
     * hasMore and hasMoreNote are separate flags; keep them apart.
     */
    @a_2("hasMore")
    public boolean isCanLookMoreRecBlog;
    @a_2("pagination")
    public NotePagination pagination;
    public List<CardGroupInfo> cardHolder;
    public boolean hasMoreCardHolder;

    /**
     * Three paging cursors coexist here: pagination, notePagination and coursePagination.
     */
    @a_2("notePagination")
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
