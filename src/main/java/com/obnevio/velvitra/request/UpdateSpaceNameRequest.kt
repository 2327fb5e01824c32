/*
 * Turns a session string into the rename-space call, sending the new name, the space id and the
 * manager's update count for that space in the JSON object built from the session.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.manager.RetrofitManager
import com.evernote.asynctask.createGsonObject
import io.reactivex.ObservableSource

internal class UpdateSpaceNameRequest(
    private val spaceName: String,
    private val spaceId: String,
    private val manager: VelviTraManager,
) : (String) -> ObservableSource<out UpdateDataBean> {
    override fun invoke(s: String): ObservableSource<out UpdateDataBean> {
        val jsonObject = createGsonObject(s, "session")
        jsonObject.addProperty("name", spaceName)
        jsonObject.addProperty("spaceId", spaceId)
        // The value is read when invoked.
        jsonObject.addProperty("updateCount", manager.getSpaceUpdateCount(spaceId))
        // The session string is passed both inside the body and as the call's first argument.
        return RetrofitManager.getInstance().createApiService()
            .updateSpaceName(s, jsonObject)
    }
}
