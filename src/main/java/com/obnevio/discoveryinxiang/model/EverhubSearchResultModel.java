package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One page of notes found by a discovery search: the hits, and whether more pages follow.
 */
@Keep
public class EverhubSearchResultModel {

    public List<SearchResultNoteInfo> hitBlogNote;

    public boolean hasMore;
}
