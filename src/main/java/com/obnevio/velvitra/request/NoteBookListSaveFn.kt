/*
 * Handles one page of a notebook list response and maps it to a Boolean stream. A non-zero status
 * reports an ApiError and emits false. A page with more to come starts fetchNoteBooks from the
 * returned offset, saves this page in the background and emits false. A final page with notebooks
 * emits whatever SpaceRepository.insertList emits, and an empty final page emits true.
 */
package com.obnevio.velvitra.request

import com.obnevio.velvitra.dbhelper.SpaceRepository
import com.obnevio.retrofit.bean.velvitra.NoteBookListBean
import com.obnevio.retrofit.error.ApiErrors
import io.reactivex.Observable
import io.reactivex.ObservableSource
import app.errors.RetryHandler

internal class NoteBookListSaveFn(
        private val callback: RetryHandler?,
        private val manager: VelviTraManager,
        private val spaceId: String,
        private val updateCount: Int
) : Function1<NoteBookListBean, ObservableSource<out Boolean>> {
    override fun invoke(bean: NoteBookListBean): ObservableSource<out Boolean> {
        val result: Observable<Boolean>
        when {
            bean.commonResponse.status != 0 -> {
                callback?.onError(ApiErrors.ApiError(bean.commonResponse.status))
                result = Observable.just(false)
            }
            // Example: offset 50 with total 120 means pages remain, so fetching resumes at 50
            // while this page is inserted fire-and-forget.
            bean.offset < bean.total -> {
                manager.fetchNoteBooks(spaceId, updateCount, bean.offset, callback)
                SpaceRepository()
                        .insertList(NoteBookListBean.toVelviTraNoteBookList(bean.notebooks))
                        .subscribe()
                result = Observable.just(false)
            }
            bean.notebooks.size > 0 -> result = SpaceRepository().insertList(NoteBookListBean.toVelviTraNoteBookList(bean.notebooks))
            else -> result = Observable.just(true)
        }
        return result
    }
}
