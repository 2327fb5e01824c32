/*
 * Deletes the block at the event's position through the dispatcher, first sending a tracking key
 * through callback for some block kinds. Attachments, bookmarks and other blocks raised by
 * ShowBlockMenuEvent all end in deletePelteLioBlock. Mind map blocks are deleted and then tracked
 * through PeltelioTracker instead of the callback. Any other event type is ignored.
 */
package com.obnevio.peltelio.note.dialogs

import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.MindMapBlockMenuEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.evernote.util.MimeTypeResolver
import com.obnevio.mindmap.MindMapMode
import app.notes.NoteBlockType
import app.peltelio.tracking.PeltelioTracker
import com.obnevio.R

// 删除
object RemoveBlockOption : MenuOption(
    R.string.remove_block,
    { fragment, dispatcher, event, callback ->
        when (event) {
            is OpenAttachmentMenuEvent -> {
                when {
                    // Audio is tested before video; other attachment kinds send no key but are
                    // still deleted.
                    MimeTypeResolver.isAudio(event.mime) -> {
                        callback?.invoke("audio_buttom_click_delete")
                    }
                    MimeTypeResolver.isVideo(event.mime) -> {
                        callback?.invoke("video_bottom_delete")
                    }
                    else -> Unit
                }
                dispatcher?.deletePelteLioBlock(event.pos)
            }

            is BookmarkEvent -> {
                callback?.invoke("bookmark_bottom_delete")
                dispatcher?.deletePelteLioBlock(event.pos)
            }

            is ShowBlockMenuEvent -> {
                // A type string that gives null or any other type falls into else, which sends no
                // key but still deletes the block.
                val noteBlockType: NoteBlockType? = NoteBlockType.fromType(event.blockType)
                when (noteBlockType) {
                    NoteBlockType.CALLOUT -> callback?.invoke("callout_bottom_delete")
                    NoteBlockType.CODE_BLOCK -> callback?.invoke("codeblock_bottom_delete")
                    else -> Unit
                }
                dispatcher?.deletePelteLioBlock(event.pos)
            }

            is MindMapBlockMenuEvent -> {
                dispatcher?.deletePelteLioBlock(event.pos)

                // The mode follows outlineModeEnabled, and the note guid is null when fragment is
                // null.
                PeltelioTracker.trackPeltelioEvent(
                    if (event.outlineModeEnabled) MindMapMode.OUTLINE else MindMapMode.MINDMAP,
                    "note_editor_hover",
                    "tab_with_delete",
                    fragment?.getNoteGuid()
                )
            }
        }
    }
)
