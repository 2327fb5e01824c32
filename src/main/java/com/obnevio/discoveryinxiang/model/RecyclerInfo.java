package com.obnevio.discoveryinxiang.model;

/**
 * One row of the feed list: its view type and the data bound to it (a note, a card group, a
 * course, or a list for the banner and recommend rows).
 */
public class RecyclerInfo {

    public int type;

    public Object data;
}
