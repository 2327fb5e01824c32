/*
 * Runs a collect request from an external collect center. It takes an HCEntity, given directly or
 * parsed from JSON, and checks that it has materials and that the user is signed in. On a
 * background coroutine it then converts the materials, fetches their resources and saves them as a
 * note, turning the callback-based save into a suspend call. The result is shown as a toast,
 * broadcast as JSON to the collect center package and passed to the registered SelectionListener.
 * The current entity, the scope and the failed-materials list are shared by both entry points and
 * are reset together by cancelScope, so registerListener should come before start for pending
 * requests to resume.
 */
package com.obnevio.honorCollect

import android.content.Intent
import android.util.Log
import app.callback2.DraftResourceListener
import app.callback2.SelectionListener
import com.evernote.Evernote
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.AccountUtils
import com.evernote.util.LoginStateChangeReceiver
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.honorCollect.model.FailedDesc
import com.obnevio.honorCollect.model.HCEntity
import com.obnevio.honorCollect.model.HCFailed
import com.obnevio.honorCollect.model.HCFailedItem
import com.obnevio.honorCollect.model.MaterialWrapper
import com.obnevio.honorCollect.note.HonorCollectNote
import com.obnevio.utils.GsonUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import kotlin.coroutines.resume

object HCController {

    /**
     * Receives the final outcome from finishCollect and onAbortLogin; it stays set after
     * cancelScope, which only detaches the permission and login listeners.
     */
    private var listener: SelectionListener? = null

    /**
     * Kept between calls so a request stopped by sign-in or the storage permission can be resumed
     * later by the login or permission listener.
     */
    var currentEntity: HCEntity? = null
        private set

    /**
     * Created lazily by start or startDragDrop and shared by both; cancelScope cancels it and sets
     * it to null, so the next request builds a fresh one.
     */
    private var scope: CoroutineScope? = null

    private val permissionListener: PermissionListener by lazy {
        PermissionListener()
    }

    private val loginListener: LoginListener by lazy {
        LoginListener()
    }

    // Materials that failed to save; reported back to the collect center.
    internal val materials: MutableList<MaterialWrapper> by lazy {
        mutableListOf()
    }

    /**
     * Restarts the pending request once storage access is granted and only shows a toast for any
     * other outcome; results for other permissions are ignored.
     */
    private class PermissionListener : PermissionHelper.PermissionCallback {
        override fun onAskForPermission(permission: Permission) {
            if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "[HonorCollect] HCController onAskForPermission() $permission")
        }

        override fun onPermissionStateChange(permission: Permission, result: PermissionHelper.PermissionResult?) {

            if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "[HonorCollect] HCController PermissionStateListener  onPermissionStateChange() $permission,$result")

            if (permission == Permission.STORAGE) {
                when (result) {
                    PermissionHelper.PermissionResult.GRANTED -> {
                        // Does nothing if cancelScope has already cleared the entity, so a late
                        // grant cannot start an empty run.
                        currentEntity?.let {
                            HCController.start(it)
                        }
                    }

                    PermissionHelper.PermissionResult.DENIED -> {
                        ToastUtils.show("权限拒绝", 1)
                    }

                    PermissionHelper.PermissionResult.EXPLAIN -> {
                        ToastUtils.show("权限 $result", 1)
                    }

                    else -> {
                        ToastUtils.show("权限 $result", 1)
                    }
                }
            }
        }
    }

    private class LoginListener : LoginStateChangeReceiver.LoginStateListener {
        override fun onLoginResult(result: Int) {
            // Only result 1 together with a signed-in account resumes the request; other results
            // are just logged when result is 1 and ignored otherwise.
            if (result == 1) {
                if (AccountUtils.accountManager().isLoggedIn()) {
                    ToastUtils.show(R.string.login_success)
                    continueAfterLogin()
                }
                if (Logger.isLoggable(Log.INFO, null))
                    Logger.log(Log.INFO, null, null, "[HonorCollect] HCController onLogin() $result,,$currentEntity")
            }
        }

        override fun onLogout() {
            if (Logger.isLoggable(Log.INFO, null))
                Logger.log(Log.INFO, null, null, "[HonorCollect] HCController onLogout() ,$currentEntity")
        }
    }

    /**
     * Order matters: notifyResult reads currentEntity and materials, and cancelScope clears both,
     * so reporting must happen first.
     */
    private fun finishCollect(success: Boolean, aborted: Boolean? = false) {
        notifyResult(success, true)
        cancelScope()
        listener?.onSelectionChanged(success, aborted, false)
    }

    /**
     * Always builds and logs the report, but sends the broadcast only when notifyKit is true; the
     * drag-and-drop path passes false and gets the toast alone.
     */
    private fun notifyResult(success: Boolean, notifyKit: Boolean) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[HonorCollect] HCController notify()  success=${success}")
        }

        // A null entity or a null flag counts as unsupported, so the success or failure toast is
        // shown in both cases.
        if (currentEntity?.resPromptSupport != true) {
            if (success) {
                ToastUtils.show(R.string.remind_clipper_save_success)
            } else {
                ToastUtils.show(R.string.remind_clipper_save_failed)
            }
        }

        if (notifyKit) {
            val failedItems = mutableListOf<HCFailedItem>()
            for (item in materials) {
                failedItems.add(
                    HCFailedItem(
                        item.id,
                        item.unitId,
                        item.unitType,
                        item.desc
                    )
                )
            }

            // An empty failed list gives status 0 with no details; for example, two failed
            // materials give status -1 and a FailedDesc holding two HCFailedItems copied from the
            // wrappers.
            val failed = if (failedItems.isEmpty()) {
                HCFailed(
                    currentEntity?.version,
                    0,
                    currentEntity?.startTime ?: 0L,
                    System.currentTimeMillis(),
                    null,
                    null
                )
            } else {
                HCFailed(
                    currentEntity?.version,
                    -1,
                    currentEntity?.startTime ?: 0L,
                    System.currentTimeMillis(),
                    FailedDesc(failedItems),
                    ""
                )
            }

            val jsonString = GsonUtils.gson.toJson(failed)

            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[HonorCollect] notifyHonorCollectKit() getExportResContent jsonString=$jsonString")
            }

            // The broadcast is limited to the collect center package and carries both the JSON
            // result and this app's package name.
            val mContext = Evernote.getAppContext()

            val action = "com.hihonor.collectcenter.EXPORT_RESULT"
            val intent = Intent(action)
            intent.putExtra(
                "exportResContent",
                jsonString
            )
            intent.putExtra(
                "fromPackage",
                mContext.packageName
            )
            intent.setPackage("com.hihonor.collectcenter")
            mContext.sendBroadcast(intent)
        }
    }

    /**
     * Replaces any previous listener; the permission and login listeners are added again on every
     * call and removed only by cancelScope.
     */
    fun registerListener(listener: SelectionListener?) {
        this.listener = listener
        PermissionHelper.getInstance().addListener(permissionListener)
        LoginStateChangeReceiver.addListener(loginListener)
    }

    /**
     * True both when there is no current entity and when its material list is null or empty.
     */
    private fun isMaterialsEmpty(): Boolean {
        return currentEntity?.materials.isNullOrEmpty()
    }

    /**
     * Called by the login listener; it goes back through start so the sign-in and empty checks run
     * again with the kept entity.
     */
    fun continueAfterLogin() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[HonorCollect] HCController continueAfterLogin()")
        }
        if (isMaterialsEmpty()) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "[HonorCollect] HCController continueAfterLogin() empty ")
            }
            return
        }
        start(currentEntity)
    }

    /**
     * If the user did sign in, nothing is done and the pending request stays in place; otherwise
     * everything is reset and the listener is told the run was aborted, with no toast and no
     * broadcast.
     */
    fun onAbortLogin() {

        if (AccountUtils.accountManager().isLoggedIn()) {

            if (Logger.isLoggable(Log.INFO, null))
                Logger.log(Log.INFO, null, null, "[HonorCollect] HCController onAbortLogin() isLoggedIn true")

        } else {

            if (Logger.isLoggable(Log.INFO, null))
                Logger.log(Log.INFO, null, null, "[HonorCollect] HCController onAbortLogin() isLoggedIn false")

            cancelScope()
            listener?.onSelectionChanged(false, true, null)
        }
    }

    /**
     * Cancellation errors are only logged, so the entity, the failed list and the listener
     * registrations are reset even when cancel throws.
     */
    fun cancelScope() {
        try {
            scope?.let {
                it.cancel(null)
            }
            scope = null
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null))
                Logger.log(Log.ERROR, null, null, "[HonorCollect] HCController cancelScope() onFailure:::$e")
        }

        currentEntity = null
        materials.clear()

        PermissionHelper.getInstance().removeListener(permissionListener)
        LoginStateChangeReceiver.removeListener(loginListener)

    }

    /**
     * Stores the entity before any check, so a request stopped at the sign-in check can still be
     * resumed by continueAfterLogin.
     */
    fun start(newEntity: HCEntity?) {
        currentEntity = newEntity

        if (Logger.isLoggable(Log.INFO, null))
            Logger.log(Log.INFO, null, null, "[HonorCollect] HCController start() ${isMaterialsEmpty()}")

        // An empty request ends right away with a failure report; this is also the path taken when
        // startFromJson could not parse its input.
        if (isMaterialsEmpty()) {

            ToastUtils.show(R.string.ocr_toast_please_select_one_item)
            finishCollect(false)
            return
        }

        // Returns without finishing, which leaves the entity and listeners in place for the login
        // listener to resume.
        if (!AccountUtils.accountManager().isLoggedIn()) {
            ToastUtils.show(R.string.please_sign_in_to_evernote)
            return
        }

        try {

            if (scope == null) {
                scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            }

            scope?.launch {
                val wrapperList = withContext(Dispatchers.IO) {
                    WrapperListConverter().convert()
                }
                if (Logger.isLoggable(Log.INFO, null))
                    Logger.log(Log.INFO, null, null, "[HonorCollect] HCController saveNote wrapperList=${GsonUtils.gson.toJson(wrapperList)}")
                // A null or empty conversion ends the run as failed before any resource is
                // fetched.
                if (wrapperList.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) {
                        finishCollect(false)
                    }
                    return@launch
                }

                val resources = withContext(Dispatchers.IO) {
                    HCResourceFetcher(wrapperList).fetch()
                }
                if (resources.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        finishCollect(false)
                    }
                    return@launch
                }

                // Suspends until the save reports back; onEmpty records every converted wrapper as
                // failed so notifyResult can list them in the broadcast.
                val success = suspendCancellableCoroutine<Boolean> { continuation ->
                    HonorCollectNote(resources).save(object : DraftResourceListener {
                        override fun onEmpty() {
                            materials.clear()
                            materials.addAll(wrapperList)
                            continuation.resume(false)
                        }

                        override fun onResourcesLoaded(list: List<DraftResource>) {
                            continuation.resume(true)
                        }
                    }, false)
                }

                // finishCollect touches the UI and the shared state, so it runs on the main thread
                // after the background work.
                withContext(Dispatchers.Main) {
                    finishCollect(success)
                }
            }
        } catch (ex: Throwable) {
            // Only exceptions thrown while creating the scope or launching end up here; failures
            // inside the coroutine are not caught by this block.
            finishCollect(false)
            if (Logger.isLoggable(Log.ERROR, null))
                Logger.log(Log.ERROR, null, null, "[HonorCollect] HCController start() onFailure:::$ex")
        }

    }

    /**
     * A parse failure leaves the entity null, and start(null) then ends as an empty request with a
     * failure report.
     */
    fun startFromJson(jsonString: String) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[HonorCollect] HCController start() jsonString=$jsonString")
        }
        var hcEntity: HCEntity? = null
        try {
            hcEntity = GsonUtils.gson
                .fromJson(jsonString, HCEntity::class.java)
        } catch (exception: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "[HonorCollect] HCController start() parse json throw exception:::$exception")
            }
        }

        start(hcEntity)
    }

    /**
     * Does not touch currentEntity and never broadcasts; the caller learns the result only through
     * callback, which receives false on an empty selection, an empty conversion, no resources or a
     * launch error.
     */
    fun startDragDrop(materialIds: List<Any>, callback: ((Boolean) -> Unit)?) {

        if (materialIds.isEmpty()) {
            ToastUtils.show(R.string.ocr_toast_please_select_one_item)
            callback?.invoke(false)
            return
        }

        ToastUtils.show(R.string.ralverix_saveing_wait)
        try {
            if (scope == null) {
                scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
            }
            // The job passed here becomes the coroutine's parent instead of the scope's job, so
            // cancelling the scope in cancelScope does not reach this coroutine.
            scope?.launch(SupervisorJob()) {
                val wrapperList = withContext(Dispatchers.IO) {
                    DragDropWrapperConverter(materialIds).convert()
                }
                if (wrapperList.isEmpty()) {
                    withContext(Dispatchers.Main) {
                        ToastUtils.show(R.string.ocr_toast_please_select_one_item)
                        callback?.invoke(false)
                    }
                    return@launch
                }

                val resources = withContext(Dispatchers.IO) {
                    HCResourceFetcher(wrapperList).fetch()
                }
                // This branch returns without switching to the main thread, so the callback runs
                // on the IO dispatcher here.
                if (resources.isEmpty()) {
                    callback?.invoke(false)
                    return@launch
                }

                val success = suspendCancellableCoroutine<Boolean> { continuation ->
                    HonorCollectNote(resources).save(object : DraftResourceListener {
                        override fun onEmpty() {
                            // These are removed again once the result has been delivered.
                            materials.clear()
                            materials.addAll(wrapperList)
                            if (Logger.isLoggable(Log.INFO, null))
                                Logger.log(Log.INFO, null, null, "[HonorCollect] HCController saveNote() onSaveFailed 3-4 ")
                            continuation.resume(false)
                        }

                        override fun onResourcesLoaded(list: List<DraftResource>) {
                            if (Logger.isLoggable(Log.INFO, null))
                                Logger.log(Log.INFO, null, null, "[HonorCollect] HCController saveNote() onSaveSuccess 3-3 addResourceFailedList=$list")
                            continuation.resume(true)
                        }
                    }, true)
                }

                // The result toast, the cleanup of this run's wrappers from materials and the
                // callback all run on the main thread, in that order.
                withContext(Dispatchers.Main) {
                    notifyResult(success, false)
                    materials.removeAll(wrapperList)
                    callback?.invoke(success)
                }
            }
        } catch (ex: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null))
                Logger.log(Log.ERROR, null, null, "[HonorCollect] startDragDrop() onFailure:::$ex")
            callback?.invoke(false)
        }
    }

}
