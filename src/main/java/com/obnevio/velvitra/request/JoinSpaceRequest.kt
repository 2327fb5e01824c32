/*
 * Turns a session string into the join-space call, sending the space id, the requested permission
 * and the manager's current update count for that space.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.manager.RetrofitManager
import com.evernote.asynctask.createGsonObject
import io.reactivex.ObservableSource

internal class JoinSpaceRequest(
    private val spaceId: String,
    private val permission: Int,
    private val manager: VelviTraManager,
) : (String) -> ObservableSource<out UpdateDataBean> {
    override fun invoke(s: String): ObservableSource<out UpdateDataBean> {
        val jsonObject = createGsonObject(s, "session")
        jsonObject.addProperty("spaceId", spaceId)
        jsonObject.addProperty("joinPermission", permission)
        // The count is read from the manager when the request is invoked, not when this object is
        // built, so a later update is picked up.
        jsonObject.addProperty("updateCount", manager.getSpaceUpdateCount(spaceId))
        return RetrofitManager.getInstance().createApiService()
            .joinSpace(s, jsonObject)
    }
}
