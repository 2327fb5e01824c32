package com.obnevio.velvitra.request

import api.RetrofitApiService
import com.evernote.asynctask.createGsonObject
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.CreateSpaceBean
import com.obnevio.retrofit.bean.velvitra.GenerateLinkResponseBean
import com.obnevio.retrofit.bean.velvitra.MemberBean
import com.obnevio.retrofit.bean.velvitra.NoteBookBean
import com.obnevio.retrofit.bean.velvitra.NoteProto
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.bean.velvitra.SpaceLimitBean
import com.obnevio.retrofit.bean.velvitra.TombstoneListResponse
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.velvitra.bean.SpaceProto
import io.reactivex.Observable

/**
 * The co-space calls VelviTraManager makes with a session token: each one runs the request
 * function of this package that builds its body (the update counts come from the shared
 * VelviTraManager) and goes through RetrofitManager's RetrofitApiService. The paged lists
 * (notebooks, notes metadata, members) are handed on as the page's items, which is what the
 * manager stores.
 */
object VelviTraService {

    private fun manager(): VelviTraManager {
        if (VelviTraManager.instance == null) {
            synchronized(VelviTraManager::class.java) {
                if (VelviTraManager.instance == null) {
                    VelviTraManager.instance = VelviTraManager()
                }
            }
        }
        return VelviTraManager.instance!!
    }

    private fun api(): RetrofitApiService = RetrofitManager.getInstance().createApiService()

    fun getSpaceLimit(token: String, spaceId: String): Observable<SpaceLimitBean> =
            Observable.wrap(SpaceLimitRequestFn(spaceId).invoke(token)).map { it }

    /** The space's changes since the update count stored for it. */
    fun getSpaceData(token: String, spaceId: String): Observable<UpdateDataBean> =
            Observable.wrap(UpdateDataRequestFn(spaceId, manager()).invoke(token)).map { it }

    /** The space's changes since the given update count. */
    fun getSpaceUpdate(token: String, spaceId: String, updateCount: Int): Observable<UpdateDataBean> {
        val body = createGsonObject(token, "session")
        body.addProperty("spaceId", spaceId)
        body.addProperty("updateCount", updateCount)
        return api().getUpdateData(token, body)
    }

    /** The space itself (without its notebooks and notes). */
    fun getSpace(token: String, spaceId: String): Observable<UpdateDataBean> =
            Observable.wrap(VelvitraRequests.UpdateSpaceOnlyRequest(spaceId).invoke(token)).map { it }

    fun deleteSpaces(token: String, ids: Array<String>?): Observable<CommonResponseBean> =
            Observable.wrap(DeleteSpacesByIdsRequest(ids ?: emptyArray()).invoke(token)).map { it }

    fun restoreSpaces(token: String, ids: Array<String>?): Observable<CommonResponseBean> =
            Observable.wrap(RestoreSpacesByIdsRequest(ids ?: emptyArray()).invoke(token)).map { it }

    fun renameSpace(token: String, spaceId: String, spaceName: String): Observable<UpdateDataBean> =
            Observable.wrap(UpdateSpaceNameRequest(spaceName, spaceId, manager()).invoke(token)).map { it }

    fun generateShareLink(token: String, spaceId: String): Observable<GenerateLinkResponseBean> =
            Observable.wrap(GenerateSpaceLinkRequest(spaceId).invoke(token)).map { it }

    /** All spaces of the user: the request names no client space (an empty clientSpaceIds). */
    fun getSpaceList(token: String): Observable<List<SpaceProto>> {
        val param = JsonObject()
        param.add("clientSpaceIds", JsonArray())
        return api().fetchSpaces(token, param).map { it.space }
    }

    fun getSpaces(token: String, ids: Array<String>?): Observable<SpaceBean> =
            Observable.wrap(FetchSpacesByIdsRequest(ids ?: emptyArray()).invoke(token)).map { it }

    fun getNotebookList(token: String, spaceId: String, offset: Int?): Observable<ArrayList<NoteBookBean>> =
            Observable.wrap(NoteBookListRequest(spaceId, offset, manager()).invoke(token)).map { it.notebooks }

    fun getNotesMetadataList(token: String, spaceId: String, offset: Int?): Observable<ArrayList<NoteProto>> =
            Observable.wrap(NotesMetadataRequestFn(spaceId, offset, manager()).invoke(token)).map { it.noteMetadata }

    fun getMemberList(token: String, spaceId: String, offset: Int?): Observable<ArrayList<MemberBean>> =
            Observable.wrap(MemberListRequest(spaceId, offset, manager()).invoke(token)).map { it.members }

    fun getTombstoneListRequest(token: String, spaceId: String, offset: Int?): Observable<TombstoneListResponse> =
            Observable.wrap(TombstoneListRequestFn(spaceId, offset, manager()).invoke(token)).map { it }

    fun createSpace(token: String, name: String): Observable<CreateSpaceBean> =
            Observable.wrap(CreateSpaceRequestFn(name).invoke(token)).map { it }

    fun createSpaceWithNotebooks(token: String, spaceName: String, notebookNames: List<String>): Observable<UpdateDataBean> =
            Observable.wrap(NotebookNamesRequestFn(spaceName, notebookNames).invoke(token)).map { it }
}
