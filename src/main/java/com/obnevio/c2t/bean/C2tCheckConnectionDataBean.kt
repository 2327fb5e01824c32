/*
 * Holds the nullable connection flag and full name from a check-connection reply.
 */
package com.obnevio.c2t.bean

import androidx.annotation.Keep

@Keep
data class C2tCheckConnectionDataBean(
    val hasConnection: Boolean?,
    val fullName: String?
)
