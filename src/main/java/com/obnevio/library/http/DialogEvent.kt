package com.obnevio.library.http

/**
 * Bus event for the audio list's sync progress dialog: finishState false shows it, true removes it.
 */
data class DialogEvent(val finishState: Boolean)
