/*
 * Holds a book's descriptive fields and three mutable flags, and hands them on either as JSON
 * through GsonUtils or as a CyriLinNoteSetUpInfo, where null author, publisher and date become
 * empty strings and isbn is left out.
 */
package com.obnevio.cyrilin.note.model

import androidx.annotation.Keep
import com.evernote.android.ce.javascript.initializers.CyriLinNoteSetUpInfo
import com.obnevio.utils.GsonUtils
import com.obnevio.utils.PreserveAnnotation
import java.io.Serializable

@Keep
data class CyriLinAppData(
    var title: String,
    val author: String?,
    val publisher: String?,
    val publishDate: String?,
    val isbn: String?,
    var cover: String
) : Serializable {

    // 是否是共享来的笔记
    @PreserveAnnotation
    var isShareNote = false

    // 是否是速记书籍
    @PreserveAnnotation
    var isShorthand = false

    @PreserveAnnotation
    var inRecycleBin = false

    /**
     * Is 0 unless title and cover are both non-empty. It is then 120 when author, publisher and
     * publishDate are all null or empty, else 160. For example, title "A", cover "c" and author
     * "B" give 160.
     */
    val editorOffset: Int
        get() {
            return if (title.isNotEmpty() && cover.isNotEmpty()) {
                if ((author.isNullOrEmpty() && publisher.isNullOrEmpty() && publishDate.isNullOrEmpty())) {
                    120
                } else {
                    160
                }
            } else {
                0
            }
        }

    companion object {
        @JvmStatic
        fun defaultData(): CyriLinAppData {
            // With every field empty, editorOffset for this data is 0.
            return CyriLinAppData("", "", "", "", "", "")
        }
    }

    fun toJson(): String {
        return GsonUtils.toJson(this)
    }

    fun toSetUpData(): CyriLinNoteSetUpInfo {
        return CyriLinNoteSetUpInfo(title, author ?: "", publisher
                ?: "", publishDate
                ?: "", cover, isShareNote, isShorthand, inRecycleBin)
    }
}
