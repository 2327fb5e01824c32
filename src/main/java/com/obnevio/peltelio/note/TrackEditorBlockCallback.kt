package com.obnevio.peltelio.note

import com.evernote.client.tracker.Tracker

/**
 * 编辑器块跟踪回调
 */
internal class TrackEditorBlockCallback(private val fragment: PelteLioFragment) : (String) -> Unit {
  override fun invoke(trackValue: String) {
    // Only trackValue varies; the "peltelio" and "note_editor_block" identifiers are fixed for
    // every editor block event.
    Tracker.trackEvent(
      "peltelio",
      "note_editor_block",
      trackValue,
      fragment.createActionMap()
    )
  }
}
