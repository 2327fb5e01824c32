/*
 * Event carrying a task name and an optional guid for editing.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShowEditTaskNameDialogEvent(val taskName: String, val guid: String?) : CeEvent()
