package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.util.List;

import se.a_2;

@Keep
public class EverHubRecArticleListInfor {

    public ShareInfo shareInfo;
    public boolean hasMoreNote;
    public List<NoteFeedsItem> blogNote;
    @a_2("pagination")
    public NotePagination pagination;
}
