/*
 * Handles the comment-view choice for the editor's block, attachment, link, bookmark and mind-map
 * menus. It first records a comment-refresh event through the fragment. It then posts a runnable
 * that matches the event type to the fragment's view, so the menu work runs later on the view's
 * message queue rather than inside this call. The dispatcher and track arguments are not used.
 */
package com.obnevio.peltelio.note.dialogs

import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.android.ce.event.MindMapBlockMenuEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.obnevio.R
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.peltelio.note.PelteLioFragment

object CommentViewAction : MenuOption(
    R.string.comment_view,
    CommentViewHandler
) {
    private object CommentViewHandler : (
        PelteLioFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?
    ) -> Unit {
        override fun invoke(fragment: PelteLioFragment?, dispatcher: CeCommandDispatcher?, event: CeEvent?, track: ((String) -> Unit)?) {
            // Tracking runs before the type dispatch and for any event, including null. Only a
            // BookmarkEvent gets bookmark_selection; everything else gets block_selection.
            if (event is BookmarkEvent) {
                fragment?.trackCommentRefresh("bookmark_selection")
            } else {
                fragment?.trackCommentRefresh("block_selection")
            }
            when {
                event is ShowBlockMenuEvent -> {
                    fragment?.view?.post(
                        ShowBlockMenuRunnable(
                            fragment,
                            event
                        )
                    )
                }
                event is OpenAttachmentMenuEvent -> {
                    fragment?.view?.post(
                        OpenAttachmentMenuRunnable(
                            fragment,
                            event
                        )
                    )
                }
                event is LinkMenuEvent -> {
                    fragment?.view?.post(LinkMenuRunnable(fragment, event))
                }
                event is BookmarkEvent -> {
                    fragment?.view?.post(BookmarkMenuRunnable(fragment, event))
                }
                event is MindMapBlockMenuEvent -> {
                    fragment?.view?.post(MindMapBlockMenuRunnable(fragment, event))
                }
            }
        }
    }
}
