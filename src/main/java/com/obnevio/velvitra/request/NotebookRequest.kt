/*
 * Builds and posts the request for a notebook in a space. It starts from a Gson object holding the
 * session, then adds spaceId, notebookName and legacyNotebookGuid. It adds the space's update
 * count from the shared member request manager and returns the API call's stream.
 */
package com.obnevio.velvitra.request

import com.evernote.asynctask.createGsonObject
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.manager.RetrofitManager
import app.functional.UnaryFunction
import io.reactivex.Observable as Observable2

internal class NotebookRequest(
        private val spaceId: String,
        private val notebookName: String,
        private val legacyNotebookGuid: String
) : UnaryFunction<String, Observable2<out UpdateDataBean>> {
    override fun invoke(currentSession: String): Observable2<out UpdateDataBean> {
        val requestGson = createGsonObject(currentSession, "session")

        requestGson.addProperty("spaceId", spaceId)
        requestGson.addProperty("notebookName", notebookName)
        requestGson.addProperty("legacyNotebookGuid", legacyNotebookGuid)

        // Lazy creation with a second check under the class lock, so two threads that both saw
        // null create only one manager.
        if (VelviTraMemberRequestManager.instance == null) {
            synchronized(VelviTraMemberRequestManager::class.java) {
                if (VelviTraMemberRequestManager.instance == null) {
                    VelviTraMemberRequestManager.instance = VelviTraMemberRequestManager()
                }
            }
        }
        val requestManager = VelviTraMemberRequestManager.instance!!

        // The count is read when invoke runs, not when this request object is built.
        requestGson.addProperty("updateCount", requestManager.getSpaceUpdateCount(spaceId))
        return RetrofitManager.getInstance().createApiService().postSpaceNotebook(currentSession, requestGson)
    }
}
