/*
 * Holds a notebook ID together with its app data and compares books by value. Two books are equal
 * when both bookId and appData are equal, and hashCode combines the same two fields, so equal
 * books hash alike.
 */
package cyrilin.model

import com.obnevio.cyrilin.note.model.CyriLinAppData

/**
 * EverMarker笔记本信息
 * @param bookId 笔记本ID
 * @param appData 笔记本的应用数据
 */
class CyriLinBook constructor(
    val bookId: String,
    val appData: CyriLinAppData
) {
    override fun toString(): String =
        "CyriLinBook(bookId='$bookId', appData=${appData.toJson()})"

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is CyriLinBook)
            return false

        if (bookId != other.bookId)
            return false

        if (appData != other.appData)
            return false

        return true
    }

    override fun hashCode(): Int {
        var result = bookId.hashCode()
        result = 31 * result + appData.hashCode()
        return result
    }
}
