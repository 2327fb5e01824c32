package com.obnevio.peltelio.note.dialogs

import android.net.Uri
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.note.composer.richtext.ce.httpToLocalUrl
import com.evernote.util.IntentUris
import com.obnevio.R
import com.obnevio.library.MaterialAddCallback
import com.obnevio.library.MaterialLibraryManager

/**
 * Menu option labelled R.string.add_to_library: adds the attachment's local file to the user's
 * material library, as the library screens add a shared file. OpenAttachmentMenuHandler enables it
 * only while the attachment is loaded, so its local file exists.
 */
object AddToLibraryItem : MenuOption(
    R.string.add_to_library,
    { fragment, _, event, _ ->
        if (fragment != null && event is OpenAttachmentMenuEvent) {
            val item = IntentUris.SharedItem()
            item.uri = Uri.parse(httpToLocalUrl(event.url))
            item.mimeType = event.mime
            MaterialLibraryManager.getInstance()
                .createMaterialsFromUris(arrayListOf(item), fragment.account, MaterialAddCallback())
        }
    }
) {
    /** The menus list this single option as AddToLibraryItem.ADD_TO_LIBRARY. */
    val ADD_TO_LIBRARY: AddToLibraryItem
        get() = this
}
