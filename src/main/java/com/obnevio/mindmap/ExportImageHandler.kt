/*
 * Reacts to the editor's image-export result: it logs the outcome and the result length, then on
 * success saves the result through MindMapExporter off the main thread in the fragment's lifecycle
 * scope, and on failure shows a toast.
 */
package com.obnevio.mindmap

import androidx.lifecycle.lifecycleScope
import com.evernote.android.ce.event.ExportImageFinish
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.mindmap.export.MindMapExporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as b_2

class ExportImageHandler(private val fragment: MindMapFragment): (ExportImageFinish) -> Unit {

    override fun invoke(event: ExportImageFinish) {
        // Debug-level log
        if (b_2.isLoggable(3, null)) {
            b_2.log(3, null, null, "export result:${event.success} length=${event.result.length}")
        }
        if (event.success) {
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                // The cast throws if the composer is null or not a RichTextComposerCe, and the
                // exception is raised inside the coroutine.
                val composer = fragment.composer as RichTextComposerCe
                MindMapExporter.saveExportImage(composer, event.result)
            }
        } else {
            ToastUtils.show(R.string.mindmap_save_image_failed)
        }
    }
}
