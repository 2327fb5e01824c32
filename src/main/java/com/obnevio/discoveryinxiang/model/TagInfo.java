package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * A hub tag: its id (the paging cursor of the tag list) and its name (opens the tag's note list).
 */
@Keep
public class TagInfo {
    public int id;
    public String name;
}
