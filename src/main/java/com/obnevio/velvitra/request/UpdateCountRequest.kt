/*
 * Builds the update-count call for one space. A JSON body from the session gets spaceId and the
 * space update count held by VelviTraManager, and the Retrofit observable is returned.
 */
package com.obnevio.velvitra.request

import com.evernote.asynctask.createGsonObject
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.manager.RetrofitManager
import io.reactivex.ObservableSource

internal class UpdateCountRequest(
    private val spaceId: String,
    private val mVelviTraManager: VelviTraManager
) : (String) -> ObservableSource<out UpdateDataBean> {
    override fun invoke(session: String): ObservableSource<out UpdateDataBean> {
        val jsonObject = createGsonObject(session, "session")
        jsonObject.addProperty("spaceId", spaceId)
        // The stored count is read when invoke runs, so it is the latest saved value.
        jsonObject.addProperty("updateCount", mVelviTraManager.getSpaceUpdateCount(spaceId))
        return RetrofitManager.getInstance().createApiService().updateCount(session, jsonObject)
    }
}
