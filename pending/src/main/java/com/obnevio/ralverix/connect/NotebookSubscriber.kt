/*
 * Supplies an RxJava source that turns one notebook map entry, a GUID key with a list of image
 * strings, into PageDisplayBean emissions. On subscribe it looks up the notebook by GUID in the
 * local database and passes the GUID, images, activity and emitter to a BookBeanConsumer.
 */
package com.obnevio.ralverix.connect

import android.app.Activity
import com.obnevio.velvitra.request.FunctionConsumer
import com.obnevio.ralverix.database.RalveRixNotebookDatabase

class NotebookSubscriber(
        private val noteBookEntry: Map.Entry<*, *>,
        private val activity: Activity
) : io.reactivex.ObservableOnSubscribe<PageDisplayBean> {
    override fun subscribe(oe: io.reactivex.ObservableEmitter<PageDisplayBean>) {
        // These casts are unchecked, so a non-String key or a value that is not an ArrayList
        // throws ClassCastException inside subscribe.
        val bookGuid = noteBookEntry.key as String
        val bookImage = noteBookEntry.value as ArrayList<String>

        val noteBookBeanFromGuid = RalveRixNotebookDatabase.getNoteBookBeanFromGuid(bookGuid)
        noteBookBeanFromGuid.subscribe(
                FunctionConsumer(
                        BookBeanConsumer(
                                bookGuid,
                                bookImage,
                                activity,
                                oe
                        ),
                        2
                ),
                io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
        )
    }
}
