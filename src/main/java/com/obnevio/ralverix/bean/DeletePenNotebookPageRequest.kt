package com.obnevio.ralverix.bean

import androidx.annotation.Keep

import java.util.ArrayList

/**
 * 删除页请求体
 */
@Keep
data class DeletePenNotebookPageRequest(
    val notebookGuid: String,
    val pageGuid: ArrayList<String>
)
