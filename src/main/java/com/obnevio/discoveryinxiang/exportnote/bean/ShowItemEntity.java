/*
 * Holds one entry as it is shown in an export: an optional line entity and the annotations that
 * share its source. It also carries the chapter name and a flag that says whether the chapter
 * heading is printed before the entry.
 */
package com.obnevio.discoveryinxiang.exportnote.bean;

import java.util.ArrayList;
import java.util.List;

public class ShowItemEntity {
    private String chapterName;
    private boolean showChapterName;
    private ZYBaseEntity lineEntity;
    private List<ZYBaseEntity> annotateList;

    /**
     * The list is created on the first add, so getAnnotateList returns null for an entry that
     * never received an annotation.
     */
    public void addAnnotateList(ZYBaseEntity baseEntity) {
        if (annotateList == null) {
            annotateList = new ArrayList<>();
        }
        annotateList.add(baseEntity);
    }

    public List<ZYBaseEntity> getAnnotateList() {
        return annotateList;
    }

    public String getChapterName() {
        return chapterName;
    }

    public ZYBaseEntity getLineEntity() {
        return lineEntity;
    }

    public boolean isShowChapterName() {
        return showChapterName;
    }

    public void setAnnotateList(List<ZYBaseEntity> annotateList) {
        this.annotateList = annotateList;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setLineEntity(ZYBaseEntity lineEntity) {
        this.lineEntity = lineEntity;
    }

    public void setShowChapterName(boolean showChapterName) {
        this.showChapterName = showChapterName;
    }
}
