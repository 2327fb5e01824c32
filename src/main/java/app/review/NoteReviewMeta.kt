/*
 * Holds one note's review record: identity, title, creation time, selection and flag state, source
 * and extra text. Equality and hashing cover all seven fields, so changing title or selected
 * changes both, and the object can then be lost inside hash-based collections.
 */
package app.review

import broadcast.ContentClass

/**
 * @function 一条笔记的《时光机》数据
 */
class NoteReviewMeta(
    val guid: String?,
    var title: String?,
    val createTime: Long,
    var selected: Boolean?,
    val flagged: Boolean,

    /**
     * 数据来源
     */
    val source: ContentClass?,
    val extra: String?) {

    /**
     * Leaves out flagged, source and extra, although equals compares them.
     */
    override fun toString(): String {
        return "NoteReviewMeta(guid='$guid', title=$title, createTime=$createTime, selected=$selected)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NoteReviewMeta) return false

        if (guid != other.guid) return false
        if (title != other.title) return false
        if (createTime != other.createTime) return false
        if (selected != other.selected) return false
        if (flagged != other.flagged) return false
        if (source != other.source) return false
        if (extra != other.extra) return false

        return true
    }

    override fun hashCode(): Int {
        var result = guid?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + createTime.hashCode()
        result = 31 * result + (selected?.hashCode() ?: 0)
        result = 31 * result + (if (flagged) 1 else 0)
        // Kotlin's hashCode on a nullable receiver yields 0 for null, so a null source does not
        // throw.
        result = 31 * result + source.hashCode()
        result = 31 * result + (extra?.hashCode() ?: 0)
        return result
    }

}
