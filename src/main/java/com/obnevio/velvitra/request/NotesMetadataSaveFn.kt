/*
 * Handles one page of a notes-metadata response and maps it to a Boolean stream. An error status
 * reports an ApiError and emits false. A page with more to come triggers fetchNotes from the
 * returned offset, saves this page in the background and emits false. A final page with notes logs
 * at INFO and emits the DAO insert result, and an empty final page emits true.
 */
package com.obnevio.velvitra.request

import android.util.Log
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean
import com.obnevio.retrofit.error.ApiErrors
import io.reactivex.Observable
import io.reactivex.ObservableSource
import app.errors.RetryHandler

internal class NotesMetadataSaveFn(
        private val callback: RetryHandler?,
        private val manager: VelviTraManager,
        private val spaceId: String,
        private val updateCount: Int
) : Function1<NotesMetadataListBean, ObservableSource<out Boolean>> {

    override fun invoke(bean: NotesMetadataListBean): ObservableSource<out Boolean> {
        val result: Observable<Boolean>
        when {
            bean.commonResponse.status != 0 -> {
                callback?.onError(ApiErrors.ApiError(bean.commonResponse.status))
                result = Observable.just(false)
            }
            // Example: offset 100 with total 250 means this is not the last page, so fetching
            // resumes at 100.
            bean.offset < bean.total -> {
                manager.fetchNotes(spaceId, updateCount, bean.offset, callback)
                VelviTraNoteDao()
                        .insertList(NotesMetadataListBean.toVelviTraNote(bean.noteMetadata))
                        .subscribe({ }, { e -> callback?.onError(ApiErrors.fromThrowable(e)) })
                result = Observable.just(false)
            }
            bean.noteMetadata.size > 0 -> {
                val tag = manager.loggerTag
                if (Log.isLoggable(tag, Log.INFO)) {
                    val message = "获取笔记列表插入数据库成功 ${spaceId}"
                    Log.i(tag, message?.toString() ?: "null")
                }
                result = VelviTraNoteDao().insertList(NotesMetadataListBean.toVelviTraNote(bean.noteMetadata))
            }
            else -> result = Observable.just(true)
        }
        return result
    }
}
