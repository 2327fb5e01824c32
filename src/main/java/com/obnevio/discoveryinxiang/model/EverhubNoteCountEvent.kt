package com.obnevio.discoveryinxiang.model

/**
 * Posted when a note's counter changes (tag "saved": its saved count), so lists showing the note
 * update the number.
 */
class EverhubNoteCountEvent(
    @JvmField val noteGuid: String?,
    @JvmField val mTag: String?,
    @JvmField val mCount: Int
)
