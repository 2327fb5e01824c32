/*
 * Wraps a list of integer user ids in one request object.
 */
package com.obnevio.peltelio.comment.data.entity

import androidx.annotation.Keep

@Keep
data class MemberIdsRequest(val userIds: List<Int>)
