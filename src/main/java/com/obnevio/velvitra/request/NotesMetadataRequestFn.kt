/*
 * Maps a session string to the notes-metadata API call for one page. The request object carries
 * the space id, the page offset and the notes-metadata update count the manager holds for that
 * space, read at the moment the request is built.
 */
package com.obnevio.velvitra.request

import com.evernote.asynctask.createGsonObject
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean
import com.obnevio.retrofit.manager.RetrofitManager
import io.reactivex.ObservableSource

internal class NotesMetadataRequestFn(
        private val spaceId: String,
        private val notesMetaOffset: Int?,
        private val manager: VelviTraManager
) : Function1<String, ObservableSource<out NotesMetadataListBean>> {
    override fun invoke(json: String): ObservableSource<out NotesMetadataListBean> {
        val gsonObj = createGsonObject(json, "session")
        gsonObj.addProperty("spaceId", spaceId)
        // A null offset is added as JSON null by Gson's addProperty.
        gsonObj.addProperty("offset", notesMetaOffset)
        gsonObj.addProperty("updateCount", manager.getNotesMetaUpdateCount(spaceId))
        return RetrofitManager.getInstance().createApiService()
                .getNotesMetadata(json, gsonObj)
    }
}
