/*
 * Builds the notebook-list call for one space. The JSON body is made from the session and gets
 * spaceId, offset and an update count from VelviTraManager, then the Retrofit observable is
 * returned.
 */
package com.obnevio.velvitra.request

import com.evernote.asynctask.createGsonObject
import com.obnevio.retrofit.bean.velvitra.NoteBookListBean
import com.obnevio.retrofit.manager.RetrofitManager
import io.reactivex.ObservableSource

internal class NoteBookListRequest(
    private val spaceId: String?,
    private val noteBooksOffset: Int?,
    private val mVelviTraManager: VelviTraManager
) : (String) -> ObservableSource<out NoteBookListBean> {
    override fun invoke(session: String): ObservableSource<out NoteBookListBean> {
        val jsonObject = createGsonObject(session, "session")
        jsonObject.addProperty("spaceId", spaceId)
        jsonObject.addProperty("offset", noteBooksOffset)
        // Uses the space update count, not the member count, and reads it each time invoke runs.
        jsonObject.addProperty("updateCount", mVelviTraManager.getSpaceUpdateCount(spaceId))
        return RetrofitManager.getInstance().createApiService().noteBookList(session, jsonObject)
    }
}
