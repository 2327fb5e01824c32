/*
 * Builds the member-list call for one space. The JSON body is made from the session and gets
 * spaceId, offset and the member update count from VelviTraManager, then the Retrofit observable
 * is returned.
 */
package com.obnevio.velvitra.request

import com.evernote.asynctask.createGsonObject
import com.obnevio.retrofit.bean.velvitra.MemberListBean
import com.obnevio.retrofit.manager.RetrofitManager
import io.reactivex.ObservableSource

internal class MemberListRequest(
    private val spaceId: String?,
    private val memberOffset: Int?,
    private val mVelviTraManager: VelviTraManager
) : (String) -> ObservableSource<out MemberListBean> {
    override fun invoke(session: String): ObservableSource<out MemberListBean> {
        val jsonObject = createGsonObject(session, "session")
        jsonObject.addProperty("spaceId", spaceId)
        jsonObject.addProperty("offset", memberOffset)
        // The count is read each time invoke runs, not when this object is built.
        jsonObject.addProperty("updateCount", mVelviTraManager.getMemberUpdateCount(spaceId))
        return RetrofitManager.getInstance().createApiService().memberList(session, jsonObject)
    }
}
