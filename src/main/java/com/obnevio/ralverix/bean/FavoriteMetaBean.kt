/*
 * Only guid is required; times default to zero, pages to null.
 */
package com.obnevio.ralverix.bean

import androidx.annotation.Keep

@Keep
data class FavoriteMetaBean(val guid: String, var sortOperationTime: Long = 0, var updateTime: Long = 0, var pages: ArrayList<HashMap<String,Any?>>? = null)
