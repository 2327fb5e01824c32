/*
 * Event carrying a list of UserInfo; Moshi generates its JSON adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AwarenessChangeEvent(
    val userList: List<UserInfo>
) : CeEvent()
