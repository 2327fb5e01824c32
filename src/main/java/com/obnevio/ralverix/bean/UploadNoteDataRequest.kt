/*
 * Holds one notebook page upload: the page's areas or image, its title and time, with a default
 * view size of 176 by 250.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep

@Keep
data class UploadNoteDataRequest(
        val notebookGuid: String,
        val page: Int,
        val pageGuid: String?,
        val area: List<AreaVO>?,
        val image: String?,
        val noteTitle: String,
        val time: Long,
        val viewSizeWidth: Int = 176,
        val viewSizeHeight: Int = 250
)
