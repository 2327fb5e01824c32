/*
 * Holds a stored entry: one optional StoreBaseEntity line, its annotations, a chapter name and an
 * integer index.
 */
package com.obnevio.discoveryinxiang.exportnote.bean;

import java.util.ArrayList;
import java.util.List;

public class StoreItemEntity {
    private String chapterName;
    private int index;
    private StoreBaseEntity lineEntity;
    private List<StoreBaseEntity> annotateList;

    /**
     * The list is created on the first add, so getAnnotateList stays null until an annotation is
     * added.
     */
    public void addAnnotateList(StoreBaseEntity baseEntity){
        if(annotateList == null){
            annotateList = new ArrayList<>();
        }
        annotateList.add(baseEntity);
    }

    public List<StoreBaseEntity> getAnnotateList() {
        return annotateList;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getIndex() {
        return index;
    }

    public StoreBaseEntity getLineEntity() {
        return lineEntity;
    }

    public void setAnnotateList(List<StoreBaseEntity> annotateList) {
        this.annotateList = annotateList;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLineEntity(StoreBaseEntity lineEntity) {
        this.lineEntity = lineEntity;
    }
}
