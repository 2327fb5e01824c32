/*
 * Acts as the font-loaded callback for a download queue. It stores a loaded font in the owner's
 * fonts list and then asks the owner to start the next queued download.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.Font
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import java.util.LinkedList

internal class FontLoadedCallback(
    private val owner: GetCloudFontsInfoHandler,
    private val waitDownloadQueue: LinkedList<MaterialVip<CloudFont>>,
    private val context: EventHandlerContext
) : (Font?) -> Unit {
    override fun invoke(font: Font?) {
        // A null font is not added, but downloadNextFont still runs so the queue keeps advancing.
        if (font != null) {
            owner.fonts.add(font)
        }
        owner.downloadNextFont(waitDownloadQueue, context)
    }
}
