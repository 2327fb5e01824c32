/*
 * Builds the request for fetching given notes of a space. It starts from a Gson object seeded with
 * the session, adds spaceId, the note IDs as a JSON array and the owner's current update count for
 * the space. It then posts the body with the session and returns the API stream.
 */
package com.obnevio.velvitra.request

import com.evernote.asynctask.createGsonObject
import com.google.gson.JsonArray
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.manager.RetrofitManager
import app.functional.UnaryFunction
import io.reactivex.Observable as Observable2

internal class NoteIdsRequest(
        private val noteIds: Array<String>,
        private val owner: VelvitraRequests,
        private val spaceId: String) : UnaryFunction<String, Observable2<out UpdateDataBean>> {
    override fun invoke(currentSession: String): Observable2<out UpdateDataBean> {
        val requestGson = createGsonObject(currentSession, "session")
        val noteIdsArray = JsonArray()
        // Order of noteIds is kept in the array, and an empty input still sends an empty array.
        for (noteId in noteIds) {
            noteIdsArray.add(noteId)
        }
        requestGson.addProperty("spaceId", spaceId)
        requestGson.add("noteId", noteIdsArray)
        requestGson.addProperty("updateCount", owner.getUpdateCount(spaceId))
        return RetrofitManager.getInstance().createApiService().postSpaceNotes(currentSession, requestGson)
    }
}
