/*
 * A line or annotation record from a book, mapped by Gson: its chapter, timestamp, the
 * sourceUnique that groups it with related records, a summary text and a remark. Equality is
 * decided by the uniquecheck value inherited from StoreBaseEntity, not by these fields.
 */
package com.obnevio.discoveryinxiang.exportnote.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ZYBaseEntity extends StoreBaseEntity {
    @SerializedName("chapterName")
    private String chapterName;
    @SerializedName("time")
    private long time;//时间戳
    @SerializedName("sourceUnique")
    private String sourceUnique;
    @SerializedName("summary")
    private String summary;//文字提要
    @SerializedName("remark")
    private String remark;//笔记内容

    public String getChapterName() {
        return chapterName;
    }

    public String getRemark() {
        return remark;
    }

    public String getSourceUnique() {
        return sourceUnique;
    }

    public String getSummary() {
        return summary;
    }

    public long getTime() {
        return time;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSourceUnique(String sourceUnique) {
        this.sourceUnique = sourceUnique;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @NonNull
    @Override
    public String toString() {
        // Delegates to the superclass, so none of this class's fields appear in the text.
        return super.toString();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ZYBaseEntity))
            return false;
        ZYBaseEntity entity = (ZYBaseEntity) obj;
        // Two entities with the same uniquecheck are equal even if every other field differs.
        // removeSyncedEntries relies on this: List.remove drops the first element whose
        // uniquecheck matches.
        return uniquecheck.equals(entity.getUniquecheck());
    }
}
