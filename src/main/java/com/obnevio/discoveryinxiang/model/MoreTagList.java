package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One page of the tags screen's "more tags" list; the last tag's id asks for the next page.
 */
@Keep
public class MoreTagList {
    public List<TagInfo> moreTagDetail;
}
