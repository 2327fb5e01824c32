/*
 * When invoked as a callback, resets the new-thread state in the fragment's comment view model.
 */
package com.obnevio.peltelio.note

internal class ClearCommentsAction(private val fragment: PelteLioFragment) : () -> Unit {
  override fun invoke() {
    fragment.peekCommentViewModel().clearNewThreadState()
  }
}
