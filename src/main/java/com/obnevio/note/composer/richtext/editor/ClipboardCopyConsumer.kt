/*
 * Copies content to the system clipboard: accept parses a JSON string into CopyInfo and sets an
 * HTML clip holding its plain and html forms, labelled with labelInfo.
 */
package com.obnevio.note.composer.richtext.editor

import android.content.ClipData
import android.util.Log
import com.evernote.Evernote
import com.evernote.note.composer.richtext.CopyInfo
import com.evernote.util.DisplayUtil as ClipboardUtils
import com.google.gson.Gson

class ClipboardCopyConsumer(private val labelInfo: String) :
    androidx.core.util.Consumer<String?> {
    override fun accept(res: String?) {
        (res ?: return).runCatching Consumer@{
            val copyInfo = Gson().fromJson(
                this,
                CopyInfo::class.java
            )
            val clip = ClipData.newHtmlText(labelInfo, copyInfo.plain, copyInfo.html)
            val m = ClipboardUtils.getClipboardManager(Evernote.getAppContext())
            m.primaryClip = clip
        }.onFailure { Log.e("ClipboardCopyConsumer", "Copy to clipboard failed", it) }
    }
}
