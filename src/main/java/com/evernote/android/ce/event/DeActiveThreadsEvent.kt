package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The editor reports that no comment thread is active any more.
 */
@JsonClass(generateAdapter = true)
class DeActiveThreadsEvent : CeEvent()
