/*
 * Holds one page of author search results, declaring both the user list and pagination non-null.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class EverhubSearchAuthorInfo(
    val blogUser: ArrayList<EverhubSearchBlogUser>,
    val pagination: NotePagination
)
