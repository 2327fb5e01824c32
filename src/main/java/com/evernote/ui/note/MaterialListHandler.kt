/*
 * Saves each converted material to the local library and sends per-item outcomes to the export
 * callback. Every material gets its own MaterialSaver subscription on the io scheduler, observed
 * on the main thread, and only the handlers for the final index end the export. An empty list ends
 * it at once.
 */
package com.evernote.ui.note

import com.obnevio.library.bean.Material
import com.obnevio.library.database.MaterialSaver
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger

internal class MaterialListHandler(
        private val exportResult: ExportCallback
): (List<Material>) -> Unit {

    override fun invoke(data: List<Material>) {
        if (data.isNotEmpty()) {
            for (index in data.indices) {
                val material = data[index]
                // With three materials, indices 0, 1 and 2 give isLast false, false and true; this
                // marks position, not which save finishes last.
                val isLast = index == data.size - 1
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "NoteTools_add to local db material = $material")
                }
                Observable.create(MaterialSaver(material))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(MaterialAddResultHandler(isLast, exportResult), MaterialAddErrorHandler(isLast, exportResult))
            }
        } else {
            exportResult.onExportComplete()
        }
    }

}
