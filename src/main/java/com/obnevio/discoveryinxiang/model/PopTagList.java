package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The hot tags shown at the top of the tags screen.
 */
@Keep
public class PopTagList {
    public List<TagInfo> hotTagDetail;
}
