/*
 * Applies one visibility change to the comment bottom sheet: it either hides the sheet and tip, or
 * hides the keyboard and opens the sheet half expanded. It runs as a suspending step launched by
 * InThreadStatusObserver, so a newer change can cancel it during the delay.
 */
package com.obnevio.peltelio.note

import android.view.View
import com.evernote.util.SoftKeyboardUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.peltelio.comment.viewmodel.CommentViewModel
import kotlinx.coroutines.delay

internal class InThreadStatusContinuation(
    private val fragment: PelteLioFragment,
    private val visible: Boolean,
    private val model: CommentViewModel
) {
    suspend fun execute() {
        // Without a bottom sheet behavior, nothing changes, not even the tip.
        val behavior = fragment.bottomSheetBehavior ?: return
        if (visible.not()) {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            fragment.tipView?.visibility = View.GONE
            return
        }

        val detector = fragment.helper
        // This is read before the keyboard is hidden below; it is true when there is no helper or
        // the keyboard is showing.
        fragment.restoreEditorOnBack = detector == null || detector.isKeyboardVisible
        val bar = fragment.formattingBar
        if (bar != null) {
            fragment.helper?.let { SoftKeyboardUtils.hideSoftInputAndAwait(it, bar) }
            // Waits 200 ms only when a formatting bar exists.
            delay(200L)
        }
        model.trackUnresolvedEvent("show_comment_win")
        // Only a hidden sheet is repositioned. Its peek height is half the screen, for example
        // 1080 px on a screen 2160 px tall.
        if (behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            behavior.peekHeight = fragment.resources.displayMetrics.heightPixels / 2
            behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            fragment.richTextComposer?.sendEmptyKeyEvent()
        }
        fragment.tipView?.visibility = View.VISIBLE
    }
}
