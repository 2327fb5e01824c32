/*
 * A LinkedHashMap from string keys to StoreItemEntity that keeps insertion order, with an extra
 * chapter name and integer index.
 */
package com.obnevio.discoveryinxiang.exportnote.bean;

import java.util.LinkedHashMap;

public class StoreSectionEntity extends LinkedHashMap<String, StoreItemEntity> {
    private String chapterName;
    private int index;

    public String getChapterName() {
        return chapterName;
    }

    public int getIndex(){
        return index;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
