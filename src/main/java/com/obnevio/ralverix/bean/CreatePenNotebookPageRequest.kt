package com.obnevio.ralverix.bean

import androidx.annotation.Keep

import java.util.ArrayList

/**
 * 新建页的请求体
 */
@Keep
data class CreatePenNotebookPageRequest(
    val notebookGuid: String,
    val page: ArrayList<CreatePageData>
)
