/*
 * Receives a JSON string, parses it with Gson into CopyInfo, and puts its plain and HTML text on
 * the system clipboard under the given label.
 */
package app.talrolin

import android.content.ClipData
import android.content.ClipboardManager
import com.evernote.Evernote
import com.evernote.note.composer.richtext.CopyInfo
import com.evernote.util.DisplayUtil
import com.evernote.util.callback.ResultCallback
import com.google.gson.internal.Primitives
import com.google.gson.Gson

internal class ClipboardCopyCallback<T>(private val label: String) : ResultCallback<T> {
    override fun accept(t: T) {
        // T must be a String at runtime; this cast sits outside runCatching, so any other type
        // throws to the caller.
        val copyInfoStr = t as String
        // Parse errors, a null parse result and clipboard failures are all swallowed, so nothing
        // is copied and nothing is reported.
        runCatching {
            val parsed = Gson().fromJson(copyInfoStr, CopyInfo::class.java)
            val copyInfo = Primitives.wrap(CopyInfo::class.java).cast(parsed) as CopyInfo
            val clipboard: ClipboardManager = DisplayUtil.getClipboardManager(Evernote.getAppContext())
            val  clip = ClipData.newHtmlText(label, copyInfo.plain, copyInfo.html)
            clipboard.setPrimaryClip(clip)
        }
    }
}
