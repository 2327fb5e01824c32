/*
 * Holds one favorite's fields as mutable properties whose empty-string and zero defaults keep a
 * new instance free of nulls.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class FavoriteInfo: Serializable {
    var guid: String = ""
    var name: String = ""
    var cover: String = ""
    var needSyncMeta: Boolean = false
    var metaHash: String = ""
    var updateTime: Long = 0L
    var sortOperationTime: Long = 0L
    var pageCount: Int = 0
    var itemType: Int = 0
}
