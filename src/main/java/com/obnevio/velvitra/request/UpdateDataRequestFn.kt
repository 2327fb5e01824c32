/*
 * Maps a session token to the update-data API call for one space. It builds a Gson object from the
 * token via createGsonObject and adds the space id and the manager's space update count, read at
 * call time. It then sends both to getUpdateData.
 */
package com.obnevio.velvitra.request

import com.evernote.asynctask.createGsonObject
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.manager.RetrofitManager
import io.reactivex.ObservableSource

internal class UpdateDataRequestFn(
        private val spaceId: String,
        private val manager: VelviTraManager
) : Function1<String, ObservableSource<out UpdateDataBean>> {
    override fun invoke(token: String): ObservableSource<out UpdateDataBean> {
        val gsonObj = createGsonObject(token, "session")
        gsonObj.addProperty("spaceId", spaceId)
        gsonObj.addProperty("updateCount", manager.getSpaceUpdateCount(spaceId))
        return RetrofitManager.getInstance().createApiService()
                .getUpdateData(token, gsonObj)
    }
}
