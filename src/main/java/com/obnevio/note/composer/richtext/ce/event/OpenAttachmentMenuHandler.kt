/*
 * Chooses and adjusts the block menu shown when an attachment is tapped in a PelteLioFragment. The
 * menu type comes from the attachment's MIME type. Enabled flags and the AI parse entry are then
 * written onto the menu and item objects themselves before showMenuOptions displays the menu.
 * Those settings stay on the objects until a later event rewrites them.
 */
package com.obnevio.note.composer.richtext.ce.event

import app.note.cursor.AttachmentState
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeTypeResolver
import com.obnevio.ai.AiFeatureGate
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.note.dialogs.AddToLibraryItem
import com.obnevio.peltelio.note.dialogs.AiParseItem
import com.obnevio.peltelio.note.dialogs.BlockMenuType
import com.obnevio.peltelio.note.dialogs.CommentAddItem
import com.obnevio.peltelio.note.dialogs.CommentViewAction

class OpenAttachmentMenuHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean =
        ceEvent is OpenAttachmentMenuEvent

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        if (ceEvent !is OpenAttachmentMenuEvent) {
            return
        }
        context.fragment?.takeIf { it is PelteLioFragment }?.let {
            // This default covers anything not matched below, including images in a note that is
            // not editable.
            var menuType = BlockMenuType.ATTACHMENT_IN_NOTE
            val isAudio = MimeTypeResolver.isAudio(ceEvent.mime)
            if (isAudio) {
                val account = com.evernote.util.AccountUtils.accountManager().account
                // Audio gets the transcription menu only for a logged-in China account that is not
                // a business account; for example, a logged-in China business account still gets
                // AUDIO.
                menuType =
                    if (account.isLoggedIn() && account.accountInfo.isChinaAccount() &&
                        !account.accountInfo.isBusinessAccount()
                    ) {
                        BlockMenuType.AUDIO_TRANSCRIBE
                    } else {
                        BlockMenuType.AUDIO
                    }
            } else if (MimeTypeResolver.isVideo(ceEvent.mime)) {
                menuType = BlockMenuType.VIDEO
            } else if (MimeTypeResolver.isImage(ceEvent.mime) && it.isEditable2) { //判断是不是为图片，是图片使用markup类型
                menuType = BlockMenuType.ATTACHMENT_IN_NOTE_MARKUP
            }
            // The add-to-library item is enabled only when the attachment state names loaded;
            // menus without that item are untouched.
            menuType.options.find {
                it == AddToLibraryItem.ADD_TO_LIBRARY
            }?.run {
                this.isEnabled = AttachmentState.loaded.equalsName(ceEvent.state)
            }
            if (AiFeatureGate.shouldShowEntryAi()) {
                // AI parse is offered for images and for types whose file type name starts with
                // DOC in any case. It is inserted first and at most once, and removed for other
                // types. When the gate is off, the options list is left as it is.
                val showAiParse = MimeTypeResolver.isImage(ceEvent.mime) ||
                        MimeTypeResolver.fileTypeName(ceEvent.mime)?.startsWith(
                            "DOC",
                            ignoreCase = true
                        ) == true
                if (showAiParse) {
                    if (!menuType.options.contains(AiParseItem.AI_PARSE)) {
                        menuType.options.add(0, AiParseItem.AI_PARSE)
                    }
                } else {
                    if (menuType.options.contains(AiParseItem.AI_PARSE)) {
                        menuType.options.remove(AiParseItem.AI_PARSE)
                    }
                }
            }

            // A null canAddThread disables adding comments, and a null or empty thread list
            // disables viewing them.
            CommentAddItem.COMMENT_ADD.isEnabled = ceEvent.canAddThread ?: false
            CommentViewAction.isEnabled = ceEvent.threadList?.isNotEmpty() ?: false
            (it as PelteLioFragment).showMenuOptions(menuType, ceEvent)
        }
    }
}
