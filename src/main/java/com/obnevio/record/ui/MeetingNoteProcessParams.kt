/*
 * Bundles a recording's start time, note and resource identifiers, title, duration and size.
 */
package com.obnevio.record.ui

data class MeetingNoteProcessParams(val voiceStartTime: Long, val noteGuid: String,
    val voiceHash: String, val resourceGuid: String,
    val title: String, val duration: Long, val size: Int)
