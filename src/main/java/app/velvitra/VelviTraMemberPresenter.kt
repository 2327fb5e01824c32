/*
 * Loads and reports data about the members and spaces of a shared note. Each query builds an
 * RxJava Observable from a database or loader class, runs it on the io scheduler, switches to the
 * main thread and replaces errors with a fallback value, so callers get one result through an
 * ErrorListener or the view. Member loading first asks VelviTraManager to load the space remotely
 * and then, whether that succeeds or fails, reads members from MemberRepository. Role and
 * permission codes are mapped both ways by the companion helpers.
 */
package app.velvitra

import android.util.Log
import app.errors.ErrorListener
import app.errors.RetryHandler
import app.model.notes.VelviTraMember
import com.evernote.Evernote
import com.obnevio.velvitra.dbhelper.JoinPermissionLoader
import com.evernote.util.AccountUtils
import com.evernote.util.NotificationUtil
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.velvitra.dbhelper.MemberRepository
import com.obnevio.velvitra.dbhelper.SharedSpaceCountQuery
import com.obnevio.velvitra.dbhelper.TotalUserCountLoader
import com.obnevio.velvitra.request.VelviTraManager
import com.obnevio.velvitra.request.VelvitraRequest
import com.obnevio.retrofit.error.ApiErrors
import io.reactivex.Observable
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.functions.Consumer
import java.util.Collections
import kotlin.jvm.internal.Ref

/**
 * The view is nullable; results arriving after it is set to null are dropped by the safe calls.
 */
class VelviTraMemberPresenter(var view: VelviTraMemberView?) {


    /**
     * Always returns a new mutable list; a null or empty source gives an empty list, so the view
     * never receives null.
     */
    fun toUiList(source: List<VelviTraMember>?): List<VelviTraMember> {
        val list: MutableList<VelviTraMember> = ArrayList()
        if (source != null && source.size > 0) {
            for (item in source) {
                list.add(item)
            }
        }
        return list
    }

    fun checkSpaceShared(noteUid: String, listener: ErrorListener) {
        val loader = VelviTraDbHelper()
        // The Boolean from deleteRelated is dispatched as the shared flag; any failure becomes
        // false before reaching the listener.
        val response = loader.deleteRelated(noteUid).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturnItem(false)
        response.subscribe(Consumer<Boolean> { isShared ->
            listener.dispatch(isShared)
        }, Consumer<Throwable> {
            // Upstream errors are already turned into false, so this runs mainly when
            // listener.dispatch itself throws, which RxJava routes here.
            listener.onError(null)
        }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    fun loadNoteState(uid: String, listener: ErrorListener) {
        // Same lookup as SharingPresenter.loadNoteInfo: the space id on success, an empty string
        // on failure.
        val response = VelviTraNoteDao().getSpaceIdForNote(uid).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturnItem("")
        response.subscribe(Consumer<String> { errorLabel->
            //发送通知
            listener.dispatch(errorLabel)
        }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    fun loadMembers(uid: String) {
        if (VelviTraManager.instance == null) {
            synchronized(VelviTraManager::class.java) {
                VelviTraManager.instance = VelviTraManager()
            }
        }
        // Both callbacks end in the same local read, so the view gets the stored member list after
        // the remote load either finishes or fails.
        VelviTraManager.instance!!.loadSpaceWithData(uid, object : RetryHandler {
            override fun cancel() {
                // A failing local read yields an empty list rather than an error.
                val setting = MemberRepository().listMembers(uid).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .onErrorReturnItem(Collections.emptyList<VelviTraMember>())
                setting.subscribe(Consumer<List<VelviTraMember>> { memberList->
                    view?.onMembersLoaded(toUiList(memberList))
                    Log.d("VelviTraMemberPresenter", "getSpaceMemberList return:" + memberList.size)
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            }

            override fun onError(e: ApiErrors.ApiError) {
                // Only error code 11005 also posts an auth-error notification for the current
                // account; any exception from that is swallowed so the member list is still
                // loaded.
                if (e.code == 11005) {
                    try {
                        NotificationUtil.notifyAuthError(Evernote.getAppContext(),
                                AccountUtils.accountManager().getAccount())
                    } catch (ex: Exception) {
                    }

                }
                val setting = MemberRepository().listMembers(uid).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .onErrorReturnItem(Collections.emptyList<VelviTraMember>())
                setting.subscribe(Consumer<List<VelviTraMember>> { memberList->
                    view?.onMembersLoaded(toUiList(memberList))
                    Log.d("VelviTraMemberPresenter", "getSpaceMemberList return:" + memberList.size)
                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
            }
        })
    }

    fun countMembers(uid: String?, listener: ErrorListener) {
        //获取当前笔记所在空间用户的数量
        var response: Observable<Int>
        val spaceDaoes = VelviTraNoteDao()
        val total = -1
        val totalUserCount = Ref.IntRef()
        // A null uid skips the loader and emits -1 at once; otherwise TotalUserCountLoader emits
        // the count and is given the IntRef, which starts at -1.
        if (uid != null) {
            totalUserCount.element = -1
            val singleLoader = TotalUserCountLoader(spaceDaoes, uid, totalUserCount)
            // onAssembly wraps the ObservableCreate the same way Observable.create does, applying
            // any installed assembly hook.
            val totalUserCountObserver: Observable<Int> = io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(singleLoader))
            response = totalUserCountObserver
        } else {
            response = Observable.just(total)
        }
        // Errors become -1 too, so the listener cannot tell a missing uid from a failed count by
        // the value.
        response = response.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturnItem(total)
        response.subscribe(Consumer<Int> { count->
            //发送通知
            listener.dispatch(count)
        }, Consumer<Throwable> {
            // Reached mainly when dispatch throws, since errors were replaced above.
            listener.onError(null)
        }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    fun countSpaces(noteUid: String?, listener: ErrorListener) {
        var response: Observable<Int>
        val loader = VelviTraDbHelper()
        val totaltotalSpaceCount = -1
        // Mirrors countMembers with JoinPermissionLoader: -1 for a null noteUid or any failure.
        if (noteUid != null) {
            val totalCount = Ref.IntRef()
            totalCount.element = -1
            val connectionLoader = JoinPermissionLoader(loader, noteUid, totalCount)
            response = io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(connectionLoader))
        } else {
            response = Observable.just(totaltotalSpaceCount)
        }
        response = response.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturnItem(totaltotalSpaceCount)
        response.subscribe(Consumer<Int> { count->
            listener.dispatch(count)
        }, Consumer<Throwable> {
            listener.onError(null)
        }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /**
     * 更新uid列表的用户角色
     */
    fun updateRole(uid: String, permission: Int, role: RetryHandler) {
        if (VelvitraRequest.instance == null) {
            synchronized(VelvitraRequest::class.java) {
                VelvitraRequest.instance = VelvitraRequest()
            }
        }
        // The permission is sent as its decimal string, so 5 becomes "5".
        VelvitraRequest.instance!!.requestJoin(uid, "" + permission, role)
    }

    companion object {

        /***
         * 将角色转化为共享权限
         * @param role
         * @return Permission
         */
        @JvmStatic
        fun roleToPermission(role: Int?): Int {
            val permission: Int
            // role!! throws NullPointerException on null; 0 maps to 3, 1 to 5 and any other role
            // to 8.
            when (role!!) {
                0 -> permission = 3
                1 -> permission = 5
                else -> permission = 8
            }
            return permission
        }

        /**
         * 将共享权限转化为角色
         * @param permission
         * @return Role
         */
        @JvmStatic
        fun permissionToRole(permission: Int?): Int {
            val type: Int
            // Inverse ranges: 1 to 3 give 0, 4 and 5 give 1, anything else, including 0 and
            // negatives, gives 2. Round trips hold: roles 0, 1, 2 map to 3, 5, 8 and back.
            when (permission!!) {
                1, 2, 3 -> type = 0
                4, 5 -> type = 1
                else -> type = 2
            }
            return type
        }

        /**
         * 获得空间数量
         * @param listener
         */
        @JvmStatic
        fun fetchSpaceInfo(listener: ErrorListener) {
            val loader = VelviTraDbHelper()
            val spaceRef = Ref.ObjectRef<android.database.Cursor?>()
            val spaceList = ArrayList<Int>()
            // SharedSpaceCountQuery receives the helper with an empty cursor reference and an
            // empty list, and emits the count.
            val query = SharedSpaceCountQuery(spaceRef, loader, spaceList)
            val source: Observable<Int> = io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(query))
            // Unlike the other counts, failure falls back to 0, so an error reads the same as
            // having no spaces.
            val response = source.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturnItem(0)
            response.subscribe(Consumer<Int> { count ->
                listener.dispatch(count)
            }, Consumer<Throwable> {
                listener.onError(null)
            }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        }

    }
}
