/*
 * Maps an update response to a stream that emits that same response. For status 11022 it pairs the
 * local deletion of the given note IDs with the response, so the response comes out only once the
 * delete stream emits, and the delete results are discarded. Every other status passes the
 * response straight through.
 */
package com.obnevio.velvitra.request

import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import app.functional.UnaryFunction
import io.reactivex.internal.operators.observable.ObservableJust
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory
import io.reactivex.Observable as Observable2
import io.reactivex.Observable as ObservableStream

internal class JoinCheckRequest(
        private val noteIds: Array<String>) : UnaryFunction<UpdateDataBean, Observable2<out UpdateDataBean>> {
    override fun invoke(it: UpdateDataBean): Observable2<out UpdateDataBean> {
        // On status 11022 the notes are deleted locally before the response is passed on.
        return if (it.commonResponse.status == 11022) {
            // Zip needs one item from each source: if the delete stream completes without
            // emitting, no response is emitted, and a delete error ends the stream with that
            // error.
            ObservableStream.zip(VelviTraNoteDao().deleteByPrimaryKeys(noteIds.toMutableList()),
                    ObservableFactory.onAssembly(ObservableJust(it))) { deleteResults, bean -> bean }
        } else {
            // onAssembly applies any installed RxJava assembly hooks to the single-item stream.
            ObservableFactory.onAssembly(ObservableJust(it))
        }
    }
}
