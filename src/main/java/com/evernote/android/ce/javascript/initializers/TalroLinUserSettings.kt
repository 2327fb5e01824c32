/*
 * Immutable account details: identity, tokens, service location, business status and membership
 * flags.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class TalroLinUserSettings(
    val displayName: String,
    val userID: Int,
    val authToken: String?,
    val businessAuthToken: String? = null,
    val accountType: String,
    val shardID: String,
    val serviceHost: String,
    val businessID: Int?,
    val isBusinessAdmin: Boolean,
    val isEvernoteChina: Boolean,
    val isBusiness: Boolean,
    val formalName: String?,
    val isMaterialMember: Boolean,
    val isMaterialVip: Boolean,
    val freetrial: MindMapFreeTrail? = null,
)
