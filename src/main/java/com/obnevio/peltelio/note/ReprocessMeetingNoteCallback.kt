package com.obnevio.peltelio.note

import app.lanlevel.MediaHelper.Companion.logInfo

/**
 * Callback function that handles the result of reprocessing meeting notes.
 *
 * It fetches the overall task status and logs a failure.
 */
internal class ReprocessMeetingNoteCallback(private val fragment: AIMediaNoteFragment) :
    (Pair<Boolean, String>) -> Unit {
  override operator fun invoke(it: Pair<Boolean, String>) {
    val (success, message) = it
    // The task status is refreshed whether or not reprocessing succeeded; only failures are
    // logged, with their message.
    fragment.aiViewModel
      .fetchOverallTaskStatus(fragment.getNoteGuid(), fragment.isLinkedNote())
    if (!success) {
      logInfo("reProcessMeetingNote failed, message: $message")
    }
  }
}
