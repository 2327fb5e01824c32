/*
 * A LinkedHashMap from string keys to ShowItemEntity, so it iterates in insertion order, with a
 * chapter name and an integer index stored beside the entries.
 */
package com.obnevio.discoveryinxiang.exportnote.bean;

import java.util.LinkedHashMap;

public class ShowSectionEntity extends LinkedHashMap<String, ShowItemEntity> {
    private String chapterName;
    private int index;

    public String getChapterName() {
        return chapterName;
    }

    public int getIndex() {
        return index;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
