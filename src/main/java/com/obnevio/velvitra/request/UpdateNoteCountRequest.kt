/*
 * Builds and posts the request for one note of a space. It starts from a Gson object with the
 * session, adds spaceId, noteGuid taken from noteId, an optional notebookGuid and the owner's
 * update count for the space. It returns the API stream.
 */
package com.obnevio.velvitra.request

import android.text.TextUtils
import com.evernote.asynctask.createGsonObject
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.manager.RetrofitManager
import app.functional.UnaryFunction
import kotlin.jvm.internal.Ref.ObjectRef
import io.reactivex.Observable as Observable2

internal class UpdateNoteCountRequest(
        private val spaceId: String,
        private val noteId: String,
        private val notebookGuid: ObjectRef<String>,
        private val owner: VelvitraRequests) : UnaryFunction<String, Observable2<out UpdateDataBean>> {

    override fun invoke(currentSession: String): Observable2<out UpdateDataBean> {
        val gson = createGsonObject(currentSession, "session")
        gson.addProperty("spaceId", spaceId)
        gson.addProperty("noteGuid", noteId)
        // notebookGuid is read from the shared ref when invoke runs; if it is null or empty, the
        // field is left out of the body.
        if (!TextUtils.isEmpty(notebookGuid.element)) {
            gson.addProperty("notebookGuid", notebookGuid.element)
        }
        gson.addProperty("updateCount", owner.getUpdateCount(spaceId))
        return RetrofitManager.getInstance().createApiService().postSpaceNote(currentSession, gson)
    }
}
