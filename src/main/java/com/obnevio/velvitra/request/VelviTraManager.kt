/*
 * Wraps a remote service for shared spaces in RxJava chains that fetch an auth token, call
 * VelviTraService, store the results through the local DAOs and repositories, and report back
 * through a callback. Success is signalled by calling cancel() on the ErrorCallback, and failure
 * by PaymentHelper.reportError with code 1002; ProgressHelper.show and dismiss bracket the
 * requests that show progress. Most methods capture the emitted bean in a local var inside
 * doOnNext and act on it in doOnComplete, so a request that completes without emitting is treated
 * like an empty answer. A full space load runs as stages (notebooks, note metadata, members, then
 * tombstones), each started from the previous stage's cancel(). Each stage pages by re-reading the
 * update counts kept by the SpaceUpdateCache superclass. Chains this class subscribes itself
 * mostly end in an empty error consumer, so reporting happens in doOnError or onErrorReturn.
 */
package com.obnevio.velvitra.request

import app.errors.RetryHandler as ErrorCallback
import app.errors.ErrorListener as RequestCallback
import com.evernote.Evernote
import com.evernote.paymentNew.PayTab.base.model.PaymentHelper
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.velvitra.dbhelper.MemberRepository
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.velvitra.dbhelper.SpaceRepository
import com.obnevio.velvitra.util.ProgressHelper
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.CreateSpaceBean
import com.obnevio.retrofit.bean.velvitra.GenerateLinkResponseBean
import com.obnevio.retrofit.bean.velvitra.MemberListBean
import com.obnevio.retrofit.bean.velvitra.NoteBookListBean
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.bean.velvitra.SpaceLimitBean
import com.obnevio.retrofit.bean.velvitra.TombstoneListResponse
import com.obnevio.retrofit.bean.velvitra.TombstoneProto
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrors
import com.obnevio.utils.AccountPrefs
import app.model.notes.VelviTra
import app.model.notes.VelviTraMember
import app.model.notes.VelviTraNote
import app.model.notes.VelviTraNotebook
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import rx.android.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class VelviTraManager: SpaceUpdateCache(), AnkoLogger {

    /**
     * The subscribeOn nearest the source decides where subscription work runs, so the later
     * subscribeOn calls in the chains below do not move the token read off the io scheduler.
     */
    fun getAuthTokenObservable(): Observable<String> = createAuthTokenSource().subscribeOn(Schedulers.io())

    /**
     * The fallback passed to onErrorReturnItem is read when this method runs, not when an error
     * happens. A failed read inside create therefore yields the token as it was when the chain was
     * built.
     */
    fun createAuthTokenSource(): Observable<String> {
        return Observable.create(ObservableOnSubscribe<String> {
            if (!it.isDisposed) {
                it.onNext(AccountUtils.accountManager().account.authToken)
                it.onComplete()
            }
        }).onErrorReturnItem(AccountUtils.accountManager().account.authToken)
    }

    /**
     * Never errors: an empty id short-circuits to a default SpaceLimitBean, and any token or
     * service failure is replaced by one too. Callers therefore cannot tell a failure from an
     * empty limit.
     */
    fun getSpaceLimit(spaceId: String): Observable<SpaceLimitBean> {
        if (spaceId.isEmpty()) {
            return Observable.just(SpaceLimitBean())
        }

        return createAuthTokenSource().flatMap {
            VelviTraService.getSpaceLimit(it, spaceId)
        }.onErrorReturnItem(SpaceLimitBean())
    }

    /**
     * Only checks that the service answered; the UpdateDataBean is not saved. On completion,
     * cancel() runs when a bean arrived, and otherwise code 1002 is reported.
     */
    fun getSpaceData(spaceId: String, callback: ErrorCallback?) {
        if (spaceId.isEmpty()) {
            // With a null callback nothing is reported here, unlike the network checks in other
            // methods, which pass the callback through even when it is null.
            callback?.let { PaymentHelper.reportError("", 1002, it) }
            return
        }

        ProgressHelper.show()
        // Holds the emitted bean so doOnComplete can tell an empty completion from a real answer;
        // if the service emits more than once, the last bean wins.
        var result: UpdateDataBean? = null
        getAuthTokenObservable()
                .flatMap { VelviTraService.getSpaceData(it, spaceId) }
                .doOnNext { result = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    ProgressHelper.dismiss()
                    if (result == null) {
                        PaymentHelper.reportError("", 1002, callback)
                    } else {
                        callback?.cancel()
                    }
                }
                .doOnError {
                    ProgressHelper.dismiss()
                    PaymentHelper.reportError(it.message ?: "", 1002, callback)
                }
                .subscribe({}, {})
    }

    /**
     * After a completion that carried a response, each id's stored update count is dropped through
     * removeSpaceUpdateCount. cancel() runs on every completion, including one with no response.
     */
    fun deleteSpaces(ids: Array<String>?, callback: ErrorCallback?) {
        // Checked before any progress is shown, so an offline call reports 1002 without touching
        // ProgressHelper.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            PaymentHelper.reportError("", 1002, callback)
            return
        }

        ProgressHelper.show()
        var result: CommonResponseBean? = null
        getAuthTokenObservable()
                .flatMap { VelviTraService.deleteSpaces(it, ids) }
                .doOnNext { result = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    ProgressHelper.dismiss()
                    if (result != null) {
                        ids?.forEach { removeSpaceUpdateCount(it) }
                    }
                    callback?.cancel()
                }
                .doOnError {
                    ProgressHelper.dismiss()
                    PaymentHelper.reportError(it.message ?: "", 1002, callback)
                }
                .subscribe({}, {})
    }

    /**
     * Restores spaces from the trash. On success the restored spaces are fetched again, so their
     * local data is back; cancel() is called once that completes. Failures report code 1002.
     */
    fun restoreSpaces(ids: Array<String>?, callback: ErrorCallback?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            PaymentHelper.reportError("", 1002, callback)
            return
        }

        ProgressHelper.show()
        var result: CommonResponseBean? = null
        getAuthTokenObservable()
                .flatMap { VelviTraService.restoreSpaces(it, ids) }
                .doOnNext { result = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    ProgressHelper.dismiss()
                    if (result != null) {
                        // requestSpaces shows its own progress and reports to the same callback,
                        // so the caller hears once, after the refetch rather than after the
                        // restore.
                        requestSpaces(ids, callback)
                    } else {
                        callback?.cancel()
                    }
                }
                .doOnError {
                    ProgressHelper.dismiss()
                    PaymentHelper.reportError(it.message ?: "", 1002, callback)
                }
                .subscribe({}, {})
    }

    /**
     * The answer goes to saveUpdateData, which from here on owns the dismissal of progress and
     * ends in cancel() after the tombstones are processed.
     */
    fun renameSpace(spaceId: String, spaceName: String, callback: ErrorCallback?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            callback?.let { PaymentHelper.reportError("", 1002, it) }
            return
        }

        ProgressHelper.show()
        var result: UpdateDataBean? = null
        getAuthTokenObservable()
                .flatMap { VelviTraService.renameSpace(it, spaceId, spaceName) }
                .doOnNext { result = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { saveUpdateData(result, callback) }
                .doOnError {
                    ProgressHelper.dismiss()
                    PaymentHelper.reportError(it.message ?: "", 1002, callback)
                }
                .subscribe({}, {})
    }

    /**
     * GenerateLinkRunnable reports the bean: onError for a non-zero status, else dispatch(url with the
     * user's name). A request that completes without emitting reaches no callback.
     */
    fun generateShareLink(spaceId: String, callback: RequestCallback?) {
        if (spaceId.isEmpty()) {
            callback?.onError(ApiErrors.ApiError("", 1002))
            return
        }

        var result: GenerateLinkResponseBean? = null
        getAuthTokenObservable()
                .flatMap { VelviTraService.generateShareLink(it, spaceId) }
                .doOnNext { result = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { GenerateLinkRunnable(kotlin.jvm.internal.Ref.ObjectRef<Any?>().apply { element = result }, callback).run() }
                .doOnError { callback?.onError(ApiErrors.ApiError(it.message ?: "", 1002)) }
                .subscribe({}, {})
    }

    /**
     * Downloads the space list. When the list contains spaceId, it starts the staged full load for
     * that space, and every listed space is also inserted locally.
     */
    fun loadSpaceWithData(spaceId: String, callback: ErrorCallback?) {
        info { "getSpaceDetailData --- $spaceId" }
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            PaymentHelper.reportError("", 1002, callback)
            return
        }

        // Runs inside doOnNext after observeOn(Schedulers.io()), so the staged load is started
        // from an io thread, before the inserts of this list have begun.
        val onSpacesLoaded: (List<SpaceProto>) -> Unit = { spaces ->
            val proto = spaces.firstOrNull { it.guid == spaceId }
            if (proto != null) {
                requestNoteBooksForAllData(proto, callback)
            } else {
                callback?.cancel()
            }
        }
        info { "进入requestSpaceWithData方法" }
        // The BiFunction discards the local guid list, so zip only waits for it. The token source
        // emits once, so at most one list request is made. If getSpaceGuids emits nothing, no
        // request is made and the callback is never called.
        Observable.zip(getAuthTokenObservable(), VelviTraDbHelper().getSpaceGuids(),
                BiFunction<String, List<String>, String> { token, _ -> token })
                .observeOn(Schedulers.io())
                .flatMap { VelviTraService.getSpaceList(it) }
                .onErrorReturn {
                    info { it.toString() }
                    emptyList()
                }
                .doOnNext { onSpacesLoaded(it) }
                .doOnNext { }
                .flatMap { spaces ->
                    Observable.fromIterable(spaces).flatMap { VelviTraDbHelper().insertModel(SpaceBean.toVelviTra(it)) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // cancel() can be called more than once for one request: here for each insert
                    // that returns false, and again from the staged load or the no-match branch.
                    if (!it) callback?.cancel()
                }, {
                    PaymentHelper.reportError(it.message ?: "", 1002, callback)
                }, {
                })
    }

    /**
     * A null bean only dismisses progress and calls cancel(). Otherwise bean.space must be
     * non-null, because save receives it before anything is stored.
     */
    fun saveUpdateData(bean: UpdateDataBean?, callback: ErrorCallback?) {
        if (bean == null) {
            ProgressHelper.dismiss()
            callback?.cancel()
        } else {
            save(bean.space!!)
            val spaceObservable = bean.space?.let { VelviTraDbHelper().insertModel(SpaceBean.toVelviTra(it)) }
                    ?: Observable.just(true)
            val noteBooks = bean.notebooks
            // Each missing section is replaced by Observable.just(true), so merge still completes
            // and an absent list never holds back the tombstone step.
            val noteBooksObservable = if (noteBooks != null) {
                SpaceRepository().insertList(NoteBookListBean.toVelviTraNoteBookList(noteBooks))
            } else {
                Observable.just(true)
            }
            val notes = bean.notes
            val notesObservable = if (notes != null) {
                VelviTraNoteDao().insertList(NotesMetadataListBean.toVelviTraNote(notes))
            } else {
                Observable.just(true)
            }
            val members = bean.members
            val membersObservable = if (members != null) {
                MemberRepository().insertList(MemberListBean.toCoSpacceMember(members))
            } else {
                Observable.just(true)
            }

            // merge subscribes to all four inserts, so no order among them is promised. Tombstones
            // are applied only after all four complete; a failure in any one skips the tombstones
            // and ends with dismiss and cancel().
            Observable.merge(spaceObservable, noteBooksObservable, notesObservable, membersObservable)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete { processTombstone(bean.tombstones, callback, 0) }
                    .doOnError {
                        ProgressHelper.dismiss()
                        callback?.cancel()
                    }
                    .subscribe({}, {})
        }
    }

    /**
     * Pages notebooks until getNoteBookUpdateCount reaches notebooksUpdateCount. Each next page
     * uses the stored count, re-read after saving, as its mark. The loop ends only when that count
     * catches up or a save returns false.
     */
    fun fetchNoteBooks(spaceId: String, notebooksUpdateCount: Int, mark: Int?, callback: ErrorCallback?) {
        // Example: with notebooksUpdateCount 10 and a stored count of 10, no request is made and
        // cancel() runs at once; with a stored count of 4, a page is fetched from mark.
        if (notebooksUpdateCount <= getNoteBookUpdateCount(spaceId)) {
            callback?.cancel()
            return
        }

        // Cleared when a page could not be stored, which stops the paging.
        var pending = callback
        // With a null callback, pending starts null, so at most one page is fetched before the
        // loop stops.
        getAuthTokenObservable()
                .flatMap { VelviTraService.getNotebookList(it, spaceId, mark) }
                .flatMap { SpaceRepository().insertList(NoteBookListBean.toVelviTraNoteBookList(it)) }
                .doOnNext { if (!it) pending = null }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    val next = pending
                    if (next != null) {
                        // Example: with a target of 10, a first page that leaves the stored count
                        // at 7 makes the next call use mark 7. When a page lifts it to 10, the
                        // entry check ends the loop with cancel().
                        fetchNoteBooks(spaceId, notebooksUpdateCount, getNoteBookUpdateCount(spaceId), next)
                    } else {
                        callback?.cancel()
                    }
                }
                .onErrorReturn {
                    info { it.toString() }
                    callback?.cancel()
                    false
                }
                .subscribe({}, {})
    }

    /**
     * Same paging as fetchNoteBooks, for note metadata against getNotesMetaUpdateCount. Here
     * onErrorReturn sits before doOnComplete, so an error ends in completion with pending cleared,
     * which stops the paging.
     */
    fun fetchNotes(spaceId: String, notesUpdateCount: Int, mark: Int?, callback: ErrorCallback?) {
        // The stored count is compared first, so a space already at notesUpdateCount costs no
        // request.
        if (notesUpdateCount <= getNotesMetaUpdateCount(spaceId)) {
            callback?.cancel()
            return
        }

        // Cleared when a page could not be stored, which stops the paging.
        var pending = callback
        getAuthTokenObservable()
                .flatMap { VelviTraService.getNotesMetadataList(it, spaceId, mark) }
                .flatMap { VelviTraNoteDao().insertList(NotesMetadataListBean.toVelviTraNote(it)) }
                .doOnNext { if (!it) pending = null }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    info { it.toString() }
                    pending = null
                    false
                }
                .doOnComplete {
                    val next = pending
                    if (next != null) {
                        fetchNotes(spaceId, notesUpdateCount, getNotesMetaUpdateCount(spaceId), next)
                    } else {
                        callback?.cancel()
                    }
                }
                .subscribe({}, {})
    }

    /**
     * Pages the member list against getMemberUpdateCount. The pending check runs in the
     * completion handler of subscribe instead of doOnComplete.
     */
    fun fetchNotesMeta(spaceId: String, membersUpdateCount: Int, mark: Int? = 0, callback: ErrorCallback? = null) {
        if (membersUpdateCount <= getMemberUpdateCount(spaceId)) {
            callback?.cancel()
            return
        }

        // Cleared when a page could not be stored, which stops the paging.
        var pending = callback
        // Called with its defaults, the first page starts at mark 0, and with no callback only
        // that page is fetched.
        getAuthTokenObservable()
                .flatMap { VelviTraService.getMemberList(it, spaceId, mark) }
                .flatMap { MemberRepository().insertList(MemberListBean.toCoSpacceMember(it)) }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    info { it.toString() }
                    false
                }
                .subscribe({
                    if (!it) pending = null
                }, {
                }, {
                    val next = pending
                    if (next != null) {
                        fetchNotesMeta(spaceId, membersUpdateCount, getMemberUpdateCount(spaceId), next)
                    } else {
                        callback?.cancel()
                    }
                })
    }

    /**
     * Each page is applied tombstone by tombstone through processTombstone. A non-empty page
     * triggers another request that uses the stored tombstone count as mark, and an empty or
     * missing page ends the loop with cancel().
     */
    fun fetchTombstones(spaceId: String, tombstoneUpdateCount: Int, mark: Int?, callback: ErrorCallback?) {
        if (tombstoneUpdateCount <= getTombstoneUpdateCount(spaceId)) {
            callback?.cancel()
            return
        }

        info { "调用 --- getTombstoneListRequest" }

        var result: TombstoneListResponse? = null
        getAuthTokenObservable()
                .flatMap { VelviTraService.getTombstoneListRequest(it, spaceId, mark) }
                .doOnNext { result = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { callback?.cancel() }
                .doOnComplete {
                    // The wrapper's cancel() fires only after the whole page has been applied, and
                    // by then processTombstone has already dismissed progress.
                    processTombstone(result?.tombstones, object : ErrorCallback {
                        override fun onError(error: ApiErrors.ApiError) { callback?.onError(error) }
                        override fun cancel() {
                            if (result?.tombstones.isNullOrEmpty()) {
                                callback?.cancel()
                            } else {
                                fetchTombstones(spaceId, tombstoneUpdateCount, getTombstoneUpdateCount(spaceId), callback)
                            }
                        }
                    }, 0)
                }
                .subscribe({}, {})
    }

    /**
     * Applies tombstones[p] and recurses with p + 1 once its writes complete, so tombstones are
     * applied strictly one after another. A null list, an empty list or a null p dismisses
     * progress and calls cancel() at once.
     */
    private fun processTombstone(tombstones: ArrayList<TombstoneProto>?, callback: ErrorCallback?,  p: Int?) {
        if (tombstones == null || tombstones.isEmpty() || p == null) {
            ProgressHelper.dismiss()
            callback?.cancel()
        } else {

            val tombstone = tombstones[p]

            var notebookGuid = ""
            var noteGuid = ""
            var spaceGuid = ""
            var memberGuid = ""

            // Only the guid variable matching type receives the tombstone's guid, and !! requires
            // it to be non-null for types 1 to 4. Any other type leaves all four variables at
            // their empty initial values.
            when (tombstone.type) {
                1 -> {
                    spaceGuid = tombstone.guid!!
                }

                2 -> {
                    notebookGuid = tombstone.guid!!
                }

                3 -> {
                    noteGuid = tombstone.guid!!
                }

                4 -> {
                    memberGuid = tombstone.guid!!
                }
            }
            // All four inserts are issued for every tombstone, whatever its type. The member row
            // is built with spaceGuid, which is set only for type 1.
            Observable.merge(
                    VelviTraDbHelper().insertModel(VelviTra(spaceGuid)),
                    SpaceRepository().insertModel(VelviTraNotebook(notebookGuid, true, 2)),
                    VelviTraNoteDao().insertModel(VelviTraNote(noteGuid, tombstone.spaceId, true)),
                    MemberRepository().insertModel(VelviTraMember(memberGuid, spaceGuid)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete {
                        // Example: with 3 tombstones, p values 0 and 1 recurse, and p 2 satisfies
                        // 2 >= 2, so progress is dismissed and cancel() runs.
                        if (p >= tombstones.size - 1) {
                            ProgressHelper.dismiss()
                            callback?.cancel()
                        } else {
                            processTombstone(tombstones, callback, p + 1)
                        }
                    }
                    .subscribe({}, {})
        }
    }

    /**
     * Last stage of the staged load: tombstone paging from mark 0, with both outcomes forwarded to
     * callback.
     */
    fun requestTombstoneListForAllData(proto: SpaceProto, callback: ErrorCallback?) {
        info { "requestTombstoneListForAllData --- ${proto.guid}" }
        fetchTombstones(proto.guid, proto.tombstoneUpdateCount, 0, object : ErrorCallback {
            override fun onError(error: ApiErrors.ApiError) { callback?.onError(error) }
            override fun cancel() {
                callback?.cancel()
            }
        })
    }

    /**
     * First stage of the staged load. fetchNoteBooks reaches cancel() on success and on failure,
     * and that cancel() starts the note-metadata stage. mark defaults to 0.
     */
    fun requestNoteBooksForAllData(proto: SpaceProto, callback: ErrorCallback?, mark: Int? = 0) {
        info { "requestNoteBooksForAllData --- ${proto.guid}" }
        fetchNoteBooks(proto.guid, proto.notebooksUpdateCount, mark, object : ErrorCallback {
            override fun onError(error: ApiErrors.ApiError) { callback?.onError(error) }
            override fun cancel() {
                requestNotesMetaForAllData(proto, callback)
            }
        })
    }

    /**
     * Runs fetchNotes from mark 0, then fetchNotesMeta with the member count and its default mark
     * 0, then the tombstone stage. An onError from any stage is forwarded straight to callback.
     */
    fun requestNotesMetaForAllData(proto: SpaceProto, callback: ErrorCallback?) {
        info { "requestNotesMetaForAllData --- ${proto.guid}" }
        fetchNotes(proto.guid, proto.notesUpdateCount, 0, object : ErrorCallback {
            override fun onError(error: ApiErrors.ApiError) { callback?.onError(error) }
            override fun cancel() {
                fetchNotesMeta(proto.guid, proto.membersUpdateCount, callback = object : ErrorCallback {
                    override fun onError(error: ApiErrors.ApiError) { callback?.onError(error) }
                    override fun cancel() {
                        requestTombstoneListForAllData(proto, callback)
                    }
                })
            }
        })
    }

    /**
     * No progress and no network check: an empty name reports 1002 immediately, and the created
     * bean is only checked for presence, not stored.
     */
    fun createSpace(name: String, callback: ErrorCallback?) {
        if (name.isEmpty()) {
            PaymentHelper.reportError("", 1002, callback)
            return
        }

        var result: CreateSpaceBean? = null
        getAuthTokenObservable()
                .flatMap { VelviTraService.createSpace(it, name) }
                .doOnNext { result = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    if (result == null) {
                        PaymentHelper.reportError("", 1002, callback)
                    } else {
                        callback?.cancel()
                    }
                }
                .doOnError { PaymentHelper.reportError(it.message ?: "", 1002, callback) }
                .subscribe({}, {})
    }

    /**
     * Returns the cold chain for the caller to subscribe to and store; nothing is saved or
     * reported here.
     */
    fun createSpaceWithNotebooks(spaceName: String, notebookNames: List<String>): Observable<UpdateDataBean> {
        return getAuthTokenObservable().flatMap {
            VelviTraService.createSpaceWithNotebooks(it, spaceName, notebookNames)
        }
    }

    /**
     * Removes the first entry whose spaceId matches and writes the list back as JSON even when
     * nothing matched. Any exception, from loading or from writing, is only logged.
     */
    fun removeSpaceUpdateCount(spaceId: String) {
        try {
            val updateCounts = loadSpaceList()
            val size = updateCounts.spaces.size
            for (i in 0 until size) {
                if (spaceId == updateCounts.spaces[i].spaceId) {
                    updateCounts.spaces.removeAt(i)
                    break
                }
            }
            AccountPrefs.putString(Evernote.getAppContext(), "sp_co_space_space_update_count", updateCounts.toJson())
        } catch (e: Exception) {
            info { e.toString() }
        }
    }

    /**
     * Asks for changes relative to updateCount and hands the answer to saveUpdateData. No progress
     * is shown here, although saveUpdateData dismisses it.
     */
    fun requestSpaceUpdate(spaceId: String, updateCount: Int, callback: ErrorCallback?) {
        if (spaceId.isEmpty()) {
            callback?.let { PaymentHelper.reportError("", 1002, it) }
            return
        }

        var result: UpdateDataBean? = null
        getAuthTokenObservable()
                .flatMap { VelviTraService.getSpaceUpdate(it, spaceId, updateCount) }
                .doOnNext { result = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { saveUpdateData(result, callback) }
                .doOnError { PaymentHelper.reportError(it.message ?: "", 1002, callback) }
                .subscribe({}, {})
    }

    /**
     * Refetches the given spaces and only checks that a SpaceBean arrived. Nothing is stored here,
     * and cancel() signals success.
     */
    fun requestSpaces(ids: Array<String>?, callback: ErrorCallback?) {
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            PaymentHelper.reportError("", 1002, callback)
            return
        }

        ProgressHelper.show()
        var result: SpaceBean? = null
        getAuthTokenObservable()
                .flatMap { VelviTraService.getSpaces(it, ids) }
                .doOnNext { result = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    ProgressHelper.dismiss()
                    if (result == null) {
                        PaymentHelper.reportError("", 1002, callback)
                    } else {
                        callback?.cancel()
                    }
                }
                .doOnError {
                    ProgressHelper.dismiss()
                    PaymentHelper.reportError(it.message ?: "", 1002, callback)
                }
                .subscribe({}, {})
    }

    /**
     * Follows the same path as requestSpaceUpdate but without an update count; the full answer is
     * saved through saveUpdateData.
     */
    fun requestSpace(spaceId: String, callback: ErrorCallback?) {
        if (spaceId.isEmpty()) {
            callback?.let { PaymentHelper.reportError("", 1002, it) }
            return
        }

        var result: UpdateDataBean? = null
        getAuthTokenObservable()
                .flatMap { VelviTraService.getSpace(it, spaceId) }
                .doOnNext { result = it }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { saveUpdateData(result, callback) }
                .doOnError { PaymentHelper.reportError(it.message ?: "", 1002, callback) }
                .subscribe({}, {})
    }

    companion object {
        /**
         * Nullable and not assigned anywhere in this class, so callers must set it and null-check
         * it themselves.
         */
        var instance: VelviTraManager? = null
    }
}
