/*
 * Synchronises shared spaces between the server and the local database. fetchSpaces and
 * syncDirtyNotes send the session plus every locally stored space guid, reactivate local spaces
 * the server now marks active, store the returned spaces and notebook limits, and syncDirtyNotes
 * then walks each space's children. fetchSpaceChildren handles one space per call, paging notes,
 * notebooks, members and tombstones by calling itself with the same SpaceChildDataSize until every
 * kind is done. It then moves to the next index until loadDoneSpaceIdList covers all spaces.
 * Stored per-space update counts decide whether another page is worth fetching.
 */
package com.obnevio.velvitra.request

import android.os.AsyncTask
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.util.AccountUtils
import com.evernote.client.EvernoteService
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.velvitra.bean.VelviTraRequestAllData
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.velvitra.dbhelper.MemberRepository
import com.obnevio.velvitra.dbhelper.ActiveSpacesQuery as SpaceListOnSubscribe
import com.obnevio.velvitra.dbhelper.SpaceRepository
import com.obnevio.velvitra.request.VelviTraNoteSyncManager as SpaceNoteSyncHelper
import app.model.notes.VelviTraNote
import com.obnevio.velvitra.util.VelviTraCopyManager
import com.obnevio.velvitra.util.PayWallManager
import com.obnevio.retrofit.bean.velvitra.MemberListBean
import com.obnevio.retrofit.bean.velvitra.NoteBookListBean
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.error.ApiErrors
import com.obnevio.retrofit.manager.RetrofitManager
import app.model.notes.VelviTra as CoSpaceEntity
import app.model.notes.VelviTraMember as CoSpaceMemberEntity
import app.model.notes.VelviTraNote as CoSpaceNoteEntity
import app.model.notes.VelviTraNotebook
import com.obnevio.rxbus.RxBus as AppEventBus
import io.reactivex.Observable
import io.reactivex.Single
import rx.android.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import app.errors.ErrorListener
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import java.util.ArrayList

/**
 * The public constructor allows separate objects, but syncSpace always routes its work through the
 * shared instance from the companion.
 */
class SpaceListRequest constructor() : SpaceUpdateCache() {

    /**
     * Fire-and-forget: the subscription is not returned, so the caller cannot cancel it. Results
     * arrive only through callback.dispatch(spaceBean) or callback.onError, and onError receives
     * null when the failure is not an ApiErrors.ApiError.
     */
    fun fetchSpaces(callback: ErrorListener?) {
        if (!checkAvailable(callback)) {
            // When unavailable, checkAvailable has already reported the error and no request is made.
            return
        }
        //组装请求所需要的用户的session cookie, 以及需要拉取的空间id集合：要求使用本地所有的空间。
        Observable.zip(fetchSpaceGuids(), VelviTraDbHelper().getSpaceGuids(),
                BiFunction<String, List<String>, Pair<String, List<String>>> { session, spaceIds -> Pair(session, spaceIds) })
                .flatMap({ pair ->
                    var param = JsonObject().apply {
                        // Zip pairs the first session emission with the first local guid list, so
                        // the request runs only after both sources have emitted.
                        val array = JsonArray().apply {
                            //加入要拉取的空间id列表，只对已经存在的空间做拉取更新。
                            pair.second.forEach {
                                add(it)
                            }
                        }
                        // Example: local spaces "a" and "b" give {"clientSpaceIds":["a","b"]}.
                        // With no local spaces the array is empty, the same body fetchSpaceUsn
                        // sends.
                        add("clientSpaceIds", array)
                    }

                    // The maxConcurrency of Integer.MAX_VALUE places no limit on how many inner
                    // requests may run at once.
                    RetrofitManager.getInstance().createApiService()
                            .fetchSpaces(pair.first, param)
                }, Integer.MAX_VALUE)
                .doOnNext { spaceBean ->
                    val localSpaces = Observable.create(SpaceListOnSubscribe(VelviTraDbHelper(), false))
                    // blockingFirst holds the thread running this doOnNext until the local space
                    // query emits. The nested loops compare every local space with every returned
                    // space.
                    for (localSpace in localSpaces.blockingFirst()) {
                        for (spaceProto in spaceBean.space) {
                            if (spaceProto.guid == localSpace.getGuid()) {
                                // Only a space that is inactive locally and active on the server
                                // is activated. A null flag on either side throws, which ends the
                                // stream through doOnError.
                                if (!localSpace.getIsActive()!!) {
                                    if (spaceProto.isActive!!) {
                                        // Activation is awaited, and an error becomes false, so
                                        // one failed activation does not stop the loop.
                                        VelviTraDbHelper().activateByKey(spaceProto.guid)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .onErrorReturnItem(false)
                                                .blockingSubscribe()
                                    }
                                }
                            }
                        }
                    }
                    // The insert runs after the activation pass, so the comparison above sees the
                    // local state from before this response is stored.
                    VelviTraDbHelper().insertList(SpaceBean.toVelviTraList(spaceBean)).blockingSubscribe()
                    // Double-checked lazy creation of the PayWallManager instance, shared with the
                    // same block in syncDirtyNotes.
                    if (PayWallManager.instance == null) {
                        synchronized(PayWallManager::class.java) {
                            if (PayWallManager.instance == null) {
                                PayWallManager.instance = PayWallManager()
                            }
                        }
                    }
                    // The paywall data and notebook limit from every response overwrite what was
                    // saved before.
                    PayWallManager.instance!!.saveNotebookLimit(spaceBean.payWalls, spaceBean.notebookLimit)
                }
                .doOnNext { spaceBean ->
                    callback?.dispatch(spaceBean)
                }
                .doOnError { callback?.onError(it as? ApiErrors.ApiError) }
                .subscribe({ }, { }, { })
    }

    /**
     * @param loadDoneSpaceIdList 本次请求处理结束的space集合
     */
    fun fetchSpaceChildren(info: SpaceBean?, index: Int?, callback: ErrorListener?, spaceChildDataSize: SpaceChildDataSize, uncompletedList: ArrayList<Pair<Int, Int?>>?, loadDoneSpaceIdList: ArrayList<String>?) {

        // info and index must be non-null. index selects which entry of info.space this call
        // handles, and the same info is passed down through every recursive call.
        val space = info!!.space

        val spaceBean = space[index!!]

        // The request body comes from ChildDataEntityEmitter, which is given the pending (kind,
        // offset) pairs, this object, the space guid and the running counts. On the first call for
        // a space the pairs are null.
        Observable.zip(fetchSpaceGuids(),
                Observable.create(ChildDataEntityEmitter(uncompletedList, this, spaceBean!!.guid, spaceChildDataSize)),
                BiFunction<String, JsonObject, Pair<String, JsonObject>> { session, body -> Pair(session, body) })
                .flatMap({ request ->
                    RetrofitManager.getInstance().createApiService()
                            .fetchSpaceData(request.first, request.second)
                }, false, Integer.MAX_VALUE)
                .doOnNext {

                    // Collects the (kind, offset) pairs for the next page. Below, kind 3 marks
                    // notes, 2 notebooks, 4 members and 5 tombstones.
                    val needEmitChildData = ArrayList<Pair<Int, Int?>>()

                    // First tombstone pass, started before the delete pass further down. Type 2
                    // starts a copy of the notebook into the space, and type 3 a copy of the note.
                    // Types 1, 4 and all others do nothing here. The copies are subscribed without
                    // waiting for them.
                    if (it.tombstoneList != null && !it.tombstoneList!!.tombstones!!.isEmpty()) {
                        it.tombstoneList!!.tombstones!!.forEach { tombston ->
                            when (tombston.type) {
                                1 -> {
                                }
                                2 -> {
                                    VelviTraCopyManager.copyNotebookToSpace(spaceBean, tombston.guid!!)
                                            .subscribe()
                                }
                                3 -> {
                                    VelviTraCopyManager.copyNoteToSpace(spaceBean, tombston.guid!!, true)
                                            .subscribe()
                                }
                                4 -> {
                                }
                                else -> {
                                }
                            }
                        }
                    }
                    if (it.noteList != null && it.noteList!!.noteMetadata.isNotEmpty()) {
                        // Running total of notes received across all pages for this space. It is
                        // compared with noteList.total below to decide whether to page again.
                        spaceChildDataSize.notesCount += it.noteList?.noteMetadata?.size!!

                        for (i in 0 until it.noteList!!.noteMetadata.size) {
                            // Notes the server marks inactive are copied synchronously before the
                            // whole batch is stored.
                            if (it.noteList!!.noteMetadata[i].isActive == false) {

                                VelviTraCopyManager.copyNoteToSpace(spaceBean, it.noteList!!.noteMetadata[i].guid!!, false)
                                        .blockingSubscribe()
                            }
                        }

                        val velviTraNotes = NotesMetadataListBean.toVelviTraNote(it.noteList!!.noteMetadata)
                        // The metadata is stored and awaited first. Then the sync helper's account
                        // is brought current before the new notes are handed over for missing-note
                        // queueing.
                        VelviTraNoteDao()
                                .insertList(velviTraNotes)
                                .blockingSubscribe()
                        SpaceNoteSyncHelper.ensureAccountIsCurrent(SpaceNoteSyncHelper.getInstance())
                        SpaceNoteSyncHelper.getInstance().enqueueMissingNotes(velviTraNotes)

                    }
                    if (it.notebookList != null && !it.notebookList!!.notebooks.isEmpty()) {
                        spaceChildDataSize.notebooksCount += it.notebookList?.notebooks?.size!!
                        // Notebook and member inserts are subscribed without waiting, so they may
                        // still be running when paging continues.
                        SpaceRepository()
                                .insertList(NoteBookListBean.toVelviTraNoteBookList(it.notebookList!!.notebooks))
                                .subscribe()
                    }
                    if (it.memberList != null && !it.memberList!!.members.isEmpty()) {
                        spaceChildDataSize.membersCount += it.memberList?.members?.size!!
                        MemberRepository()
                                .insertList(MemberListBean.toCoSpacceMember(it.memberList!!.members))
                                .subscribe()
                    }

                    // Second tombstone pass, which deletes the local row for each tombstone by
                    // type: 1 a space, 2 a notebook, 3 a note, 4 a member. Other types are
                    // ignored, and none of the deletes are awaited.
                    if (it.tombstoneList != null && !it.tombstoneList!!.tombstones!!.isEmpty()) {
                        spaceChildDataSize.tombstonesCount += it.tombstoneList?.tombstones?.size!!
                        for (tombstone in it.tombstoneList!!.tombstones!!) {
                            when (tombstone.type) {
                                1 -> {
                                    VelviTraDbHelper()
                                            .deleteModel(CoSpaceEntity(tombstone.guid))
                                            .subscribe()
                                }
                                2 -> {
                                    SpaceRepository()
                                            .deleteModel(VelviTraNotebook(tombstone.guid, true, 2))
                                            .subscribe()
                                }
                                3 -> {
                                    VelviTraNoteDao()
                                            .deleteModel(CoSpaceNoteEntity(tombstone.guid, tombstone.spaceId, true))
                                            .subscribe()
                                }
                                4 -> {
                                    MemberRepository()
                                            .deleteModel(CoSpaceMemberEntity(tombstone.guid, tombstone.spaceId))
                                            .subscribe()
                                }
                                else -> {
                                }
                            }

                        }
                    }

                    // Becomes true if any kind still has pages left. Each unfinished kind adds its
                    // own pair, so the next request asks only for those kinds.
                    var needFetchData = false
                    if (it.noteList != null && it.noteList!!.noteMetadata != null && it.noteList!!.noteMetadata.size > 0 && spaceChildDataSize.notesCount > 0) {
                        // Example: the server total is 250 and pages hold 100. After page one
                        // notesCount is 100, which is below 250, and if the space's
                        // notesUpdateCount exceeds the stored count, (3, offset) is queued. After
                        // page three the count is 250 and not below 250, so the count resets to 0
                        // and the stored count takes notesUpdateCount. An empty page also ends
                        // notes.
                        if (spaceChildDataSize.notesCount < it.noteList?.total!! && spaceBean.notesUpdateCount > getNotesMetaUpdateCount(spaceBean.guid)) {
                            //继续拉取notes，并且存储最新的更新数量
                            needFetchData = true
                            needEmitChildData.add(Pair(3, it.noteList!!.offset))
                        } else {
                            //代表notes这种类型的数据请求完成，不需要在拉取
                            //清空server端数量，用于标记已经请求完成，不需要在请求了
                            spaceChildDataSize.notesCount = 0
                            updateNotesMetaUpdateCount(spaceBean.guid, spaceBean.notesUpdateCount)
                        }
                    }//代表notes这种类型的数据请求完成，不需要在拉取
                    else {
                        //清空server端数量，用于标记已经请求完成，不需要在请求了
                        spaceChildDataSize.notesCount = 0
                        updateNotesMetaUpdateCount(spaceBean.guid, spaceBean.notesUpdateCount)
                    }


                    // Same paging rule for notebooks, using notebooksCount, the list total and the
                    // stored notebook update count.
                    if (it.notebookList != null && it.notebookList!!.notebooks != null && it.notebookList!!.notebooks.size > 0 && spaceChildDataSize.notebooksCount > 0) {
                        if (spaceChildDataSize.notebooksCount < it.notebookList?.total!! && spaceBean.notebooksUpdateCount > getNoteBookUpdateCount(spaceBean.guid)) {
                            //继续拉取notebook，并且存储最新的更新数量
                            needFetchData = true
                            needEmitChildData.add(Pair(2, it.notebookList!!.offset))
                        } else {
                            //代表notebook这种类型的数据请求完成，不需要在拉取
                            //清空server端数量，用于标记已经请求完成，不需要在请求了
                            spaceChildDataSize.notebooksCount = 0
                            updateNoteBookUpdateCount(spaceBean.guid, spaceBean.notebooksUpdateCount)
                        }
                    }//代表notebook这种类型的数据请求完成，不需要在拉取
                    else {
                        //清空server端数量，用于标记已经请求完成，不需要在请求了
                        spaceChildDataSize.notebooksCount = 0
                        updateNoteBookUpdateCount(spaceBean.guid, spaceBean.notebooksUpdateCount)
                    }

                    // Same paging rule for members, using membersCount, the list total and the
                    // stored member update count.
                    if (it.memberList != null && it.memberList!!.members != null && it.memberList!!.members.size > 0 && spaceChildDataSize.membersCount > 0) {
                        if (spaceChildDataSize.membersCount < it.memberList?.total!! && spaceBean.membersUpdateCount > getMemberUpdateCount(spaceBean.guid)) {
                            //继续拉取member，并且存储最新的更新数量
                            needFetchData = true
                            needEmitChildData.add(Pair(4, it.memberList!!.offset))
                        } else {
                            //代表member这种类型的数据请求完成，不需要在拉取
                            //清空server端数量，用于标记已经请求完成，不需要在请求了
                            spaceChildDataSize.membersCount = 0
                            updateMemberUpdateCount(spaceBean.guid, spaceBean.membersUpdateCount)
                        }
                    }//代表member这种类型的数据请求完成，不需要在拉取
                    else {
                        //清空server端数量，用于标记已经请求完成，不需要在请求了
                        spaceChildDataSize.membersCount = 0
                        updateMemberUpdateCount(spaceBean.guid, spaceBean.membersUpdateCount)
                    }

                    // Same paging rule for tombstones, using tombstonesCount, the list total and
                    // the stored tombstone update count.
                    if (it.tombstoneList != null && it.tombstoneList!!.tombstones != null && it.tombstoneList!!.tombstones!!.size > 0 && spaceChildDataSize.tombstonesCount > 0) {
                        if (spaceChildDataSize.tombstonesCount < it.tombstoneList?.total!! && spaceBean.tombstoneUpdateCount > getTombstoneUpdateCount(spaceBean.guid)) {
                            //继续拉取tombstone，并且存储最新的更新数量
                            needFetchData = true
                            needEmitChildData.add(Pair(5, it.tombstoneList!!.offset))
                        } else {
                            //代表tombstone这种类型的数据请求完成，不需要在拉取
                            //清空server端数量，用于标记已经请求完成，不需要在请求了
                            spaceChildDataSize.tombstonesCount = 0
                            updateTombstoneUpdateCount(spaceBean.guid, spaceBean.tombstoneUpdateCount)
                        }
                    }//代表tombstone这种类型的数据请求完成，不需要在拉取
                    else {
                        //清空server端数量，用于标记已经请求完成，不需要在请求了
                        spaceChildDataSize.tombstonesCount = 0
                        updateTombstoneUpdateCount(spaceBean.guid, spaceBean.tombstoneUpdateCount)
                    }

                    // Recursing with the same index and the same SpaceChildDataSize keeps the
                    // running totals, so the comparisons with each list total stay valid across
                    // pages.
                    if (needFetchData) {
                        //代表当前空间，有数据请求未完成，需要继续拉取数据
                        fetchSpaceChildren(info, index, callback, spaceChildDataSize, needEmitChildData, loadDoneSpaceIdList)
                    } else {
                        val spaceGuid = spaceBean.guid
                        val spaceUpdate = spaceBean.spaceUpdateCount
                        // Stores the space's spaceUpdateCount in the background through
                        // UpdateSpaceCountAsync, once all kinds for this space are done.
                        doAsync<SpaceUpdateCache>(task = UpdateSpaceCountAsync(this@SpaceListRequest, spaceGuid, spaceUpdate))

                        // loadDoneSpaceIdList must be non-null. It is the one list shared by every
                        // call in this run, and it grows by one guid per finished space.
                        loadDoneSpaceIdList!!.add(spaceBean.guid)

                        // Example: with three spaces, the run finishes after the third guid is
                        // added. Otherwise the next index starts with fresh counts and no pending
                        // pairs.
                        if (loadDoneSpaceIdList.size >= info.space.size) {
                            // 当前拉取任务处理完成
                            info { "getSpaceList success" }

                            // dispatch with no arguments is the completion signal for the whole
                            // run.
                            callback?.dispatch()

                            AppEventBus.getDefault().post(VelviTraRequestAllData())
                            SpaceNoteSyncHelper.ensureAccountIsCurrent(SpaceNoteSyncHelper.getInstance())
                            val syncHelper = SpaceNoteSyncHelper.getInstance()
                            val missingNotes = ArrayList<VelviTraNote>()
                            // onErrorReturnItem returns the same missingNotes list, so
                            // FetchMissingNotesCallback still runs after a failure, with whatever
                            // the list holds.
                            Single.create<ArrayList<VelviTraNote>> { emitter ->
                                SpaceNoteSyncHelper.fetchMissingVelviTraNotes(syncHelper, missingNotes, emitter)
                            }
                                    .subscribeOn(Schedulers.io())
                                    .onErrorReturnItem(missingNotes)
                                    .subscribe(FetchMissingNotesCallback(syncHelper))
                        } else {
                            // 拉取下一个空间的数据
                            fetchSpaceChildren(info, index + 1, callback, SpaceChildDataSize(), null, loadDoneSpaceIdList)
                        }
                    }

                }
                .doOnError { callback?.onError(it as? ApiErrors.ApiError) }
                .subscribe({ }, { }, { })
    }

    /**
     * Sends an empty clientSpaceIds and reports only monolithUsn through callback.dispatch. There
     * is no availability check, and errors are ignored, so the callback never receives onError.
     */
    fun fetchSpaceUsn(callback: ErrorListener?) {
        fetchSpaceGuids()
                .flatMap({
                    val param = JsonObject()
                    param.add("clientSpaceIds", JsonArray())
                    RetrofitManager.getInstance().createApiService()
                            .fetchSpaces(it, param)
                }, Integer.MAX_VALUE)
                .doOnNext {
                    callback?.dispatch(it.monolithUsn!!)
                }
                .doOnError { }
                .subscribe({ }, { }, { })
    }

    /**
     * Builds a one-space SpaceBean holding only the guid and the stored spaceUpdateCount. The
     * other update counts keep the SpaceProto defaults, and those values drive the paging
     * comparisons in fetchSpaceChildren.
     */
    fun syncSpace(spaceId: String, callback: ErrorListener?) {
        val spaceBean: SpaceBean = SpaceBean()
        val spaceProto: SpaceProto = SpaceProto()
        spaceProto.guid = spaceId
        spaceProto.spaceUpdateCount = getSpaceUpdateCount(spaceId)
        spaceBean.space.add(spaceProto)
        instance.fetchSpaceChildren(spaceBean, 0, callback, SpaceChildDataSize(), null, ArrayList())

    }

    /**
     * Sends the same request as fetchSpaces. It adds a dirty-note pass before storing the spaces,
     * then fetches children for every returned space.
     */
    fun syncDirtyNotes(callback: ErrorListener?) {
        if (!checkAvailable(callback)) {
            return
        }
        Observable.zip(fetchSpaceGuids(), VelviTraDbHelper().getSpaceGuids(),
                BiFunction<String, List<String>, Pair<String, List<String>>> { session, spaceIds -> Pair(session, spaceIds) })
                .flatMap({
                    val param = JsonObject()
                    val array = JsonArray()
                    it.component2().forEach {
                        array.add(it)
                    }

                    param.add("clientSpaceIds", array)
                    RetrofitManager.getInstance().createApiService().fetchSpaces(it.first, param)
                }, Integer.MAX_VALUE)
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext({
                    // Account and note-state lookups run on the io scheduler selected by observeOn
                    // above.
                    val account = AccountUtils.accountManager().account
                    val uiHelper = account.notes()
                    for (i in 0 until it.space.size) {
                        info { it.space[i].guid + it.space[i].name }
                        // A space qualifies when the current user is not its owner, which is
                        // checked by comparing ownerId with the string form of userId, when the
                        // server reports it inactive, and when its local join permission equals 1.
                        if (it.space[i].ownerId != account.userId().toString()
                                && it.space[i].isActive == false && VelviTraDbHelper().getJoinPermission(it.space[i].guid).blockingFirst() == 1) {
                            info { "不是空间owner，接口返回的isActive == false，本地数据库的isActive == true" }
                            // Each note in the space is checked for dirtiness with its linked
                            // flag. Only dirty notes are duplicated.
                            val spacesWithDeletedFiltered = VelviTraNoteDao().listSpaceNotesWithDeletedFiltered(it.space[i].guid).blockingFirst()
                            for (j in spacesWithDeletedFiltered.indices) {
                                val spaceNoteGuid = spacesWithDeletedFiltered.get(j).guid
                                val noteDirty = uiHelper.isNoteDirty(spaceNoteGuid, uiHelper.isLinked(spaceNoteGuid))
                                if (noteDirty) {
                                    info { "空间中的笔记是Dirty:" + spaceNoteGuid }
                                    val notebookGuid = account.info().defaultNotebookGuid()
                                    val lockStatus = EvernoteService.getUpdatedGuid(account, spaceNoteGuid, 0)
                                    val visibility = AccountUtils.visibility().getCurrentActivity()
                                    // Each dirty note is copied into the account's default
                                    // notebook on the shared thread pool. The copies are not
                                    // awaited. The task starts on the main thread, as its
                                    // onPreExecute shows a progress dialog.
                                    AndroidSchedulers.mainThread().scheduleDirect {
                                        DuplicateNoteAsyncTask(visibility, lockStatus, uiHelper.getNotebookGuid(spaceNoteGuid, uiHelper.isLinked(spaceNoteGuid)), uiHelper.isLinked(spaceNoteGuid), notebookGuid, false, "", "", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                                    }
                                }
                            }
                        }
                    }

                })
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext { spaceBean ->
                    val localSpaces = Observable.create(SpaceListOnSubscribe(VelviTraDbHelper(), false))
                    // Repeats the reactivation, space insert and paywall save from fetchSpaces,
                    // after the dirty-note pass has run on the same response.
                    for (localSpace in localSpaces.blockingFirst()) {
                        for (spaceProto in spaceBean.space) {
                            if (spaceProto.guid == localSpace.getGuid()) {
                                if (!localSpace.getIsActive()!!) {
                                    if (spaceProto.isActive!!) {
                                        VelviTraDbHelper().activateByKey(spaceProto.guid)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .onErrorReturnItem(false)
                                                .blockingSubscribe()
                                    }
                                }
                            }
                        }
                    }
                    VelviTraDbHelper().insertList(SpaceBean.toVelviTraList(spaceBean)).blockingSubscribe()
                    if (PayWallManager.instance == null) {
                        synchronized(PayWallManager::class.java) {
                            if (PayWallManager.instance == null) {
                                PayWallManager.instance = PayWallManager()
                            }
                        }
                    }
                    PayWallManager.instance!!.saveNotebookLimit(spaceBean.payWalls, spaceBean.notebookLimit)
                }
                .doOnNext { spaceBean -> fetchSpaceChildren(spaceBean, 0, object : ErrorListener {
                    // The wrapper sends both errors and completion to
                    // callback.dispatch(spaceBean), so the caller receives the space list either
                    // way and never onError.
                    override fun onError(serviceException: ApiErrors.ApiError?) {
                        callback?.dispatch(spaceBean)
                    }

                    override fun dispatch(vararg anys: Any?) {
                        callback?.dispatch(spaceBean)
                    }
                }, SpaceChildDataSize(), null, ArrayList()) }
                .doOnError { }
                .subscribe({ }, { }, { })

    }

    /**
     * Running per-kind item totals for one space across its pages. A fresh object is used for each
     * space, and a count reset to 0 marks that kind as finished.
     */
    class SpaceChildDataSize {
        var notesCount: Int = 0
        var notebooksCount: Int = 0
        var membersCount: Int = 0
        var tombstonesCount: Int = 0

    }

    /**
     * The AnkoLogger companion supplies the info { } calls used in this class.
     */
    companion object : AnkoLogger {
        @Volatile
        private var singleton: SpaceListRequest? = null

        val instance: SpaceListRequest
            get() {
                if (singleton == null) {
                    synchronized(SpaceListRequest::class.java) {
                        if (singleton == null) {
                            singleton = SpaceListRequest()
                        }
                    }
                }
                return singleton!!
            }
    }
}
