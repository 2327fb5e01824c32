/*
 * Ignores its Boolean argument, logs the page being read, fills the shared result list from files
 * under baseFile via OfflineFileStore.collectDotsFromFiles, then emits that list once and
 * completes the stream.
 */
package com.obnevio.ralverix.util

import logging3.Timber as AppLogger
import com.obnevio.ralverix.bean.RalveRixDotData
import io.reactivex.ObservableEmitter
import java.io.File

internal class ReadPageDotsCallback(
    private val noteGuid: String,
    private val pageId: Int,
    private val pageGuid: String,
    private val result: ArrayList<RalveRixDotData>,
    private val baseFile: File,
    private val pagePrimary: String,
    private val emitter: ObservableEmitter<ArrayList<RalveRixDotData>>,
) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        AppLogger.d { "readPageDots noteGuid:$noteGuid pageId:$pageId pageGuid:$pageGuid file not exists:" + result.size }
        OfflineFileStore.collectDotsFromFiles(
            result,
            baseFile,
            noteGuid,
            pagePrimary
        )
        // Emission comes only after collection, so subscribers get the list already filled.
        emitter.onNext(result)
        emitter.onComplete()
        return
    }
}
