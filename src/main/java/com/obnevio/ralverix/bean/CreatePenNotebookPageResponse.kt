package com.obnevio.ralverix.bean

import androidx.annotation.Keep

import java.util.ArrayList

/**
 * 新建页返回的页信息
 */
@Keep
data class CreatePenNotebookPageResponse(val data: ArrayList<PageMetaDataBean>?) : CommonResponseBean()
