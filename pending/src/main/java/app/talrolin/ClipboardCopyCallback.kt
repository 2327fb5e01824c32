package app.talrolin

import android.content.ClipData
import android.content.ClipboardManager
import com.evernote.Evernote
import com.evernote.note.composer.richtext.CopyInfo
import com.evernote.util.ScreenUtil
import com.evernote.util.callback.ResultCallback
import h.i.e.c0.v_2
import h.i.e.k_2

internal class ClipboardCopyCallback<T>(private val label: String) : ResultCallback<T> {
    override fun accept(t: T) {
        // t must be a String; any other type throws here, outside runCatching.
        val copyInfoStr = t as String
        // Parse or clipboard failures are swallowed and leave the clipboard unchanged.
        runCatching {
            val parsed = k_2().g(copyInfoStr, CopyInfo::class.java)
            val copyInfo = v_2.b(CopyInfo::class.java).cast(parsed) as CopyInfo
            val clipboard: ClipboardManager = ScreenUtil.getClipboardManager(Evernote.getAppContext())
            val  clip = ClipData.newHtmlText(label, copyInfo.plain, copyInfo.html)
            clipboard.setPrimaryClip(clip)
        }
    }
}
