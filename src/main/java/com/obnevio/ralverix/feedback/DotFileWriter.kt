/*
 * Turns a list of page dots into one file in the data directory, named from the notebook GUID and
 * page id, and emits that file.
 */
package com.obnevio.ralverix.feedback

import com.alibaba.fastjson.JSON
import com.obnevio.ralverix.bean.RalveRixDotData
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File

internal class DotFileWriter(
    private val owner: OfflineDotManager,
    private val notebookGuid: String,
    private val pageId: Int
) : (ArrayList<RalveRixDotData>) -> Observable<File> {
    /**
     * Observable.create defers the work, so the file is rewritten on every subscription, and an
     * exception thrown inside reaches the subscriber as onError.
     */
    override fun invoke(dots: ArrayList<RalveRixDotData>): Observable<File> = Observable
        .create(object : ObservableOnSubscribe<File> {
            override fun subscribe(emitter: ObservableEmitter<File>) {
                val offlineDotFileName = "${owner.getDataDirectory()}$notebookGuid-$pageId"
                val offlineDotDataFile = File(offlineDotFileName)
                // An earlier file for the same page is removed, so the file holds only this list's
                // dots as consecutive JSON strings.
                if (offlineDotDataFile.exists()) {
                    offlineDotDataFile.delete()
                }
                offlineDotDataFile.createNewFile()
                dots.forEach { bean ->
                    val dotDataJson = JSON.toJSONString(bean)
                    offlineDotDataFile.appendText("$dotDataJson")
                }
                emitter.onNext(offlineDotDataFile)
                emitter.onComplete()
            }
        })
}
