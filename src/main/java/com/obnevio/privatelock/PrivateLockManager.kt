/*
 * Manages a per-notebook privacy lock: it decides whether an account may lock a notebook, checks
 * the lock password, and remembers when each notebook was last unlocked so that reopening it
 * within a set window skips the check. State is held in this singleton. It consists of an
 * in-memory map from notebook id to unlock time, a countdown subscription, and the
 * "key_private_lock_status" preference, which mirrors the server's on/off flag.
 * fetchPrivateLockStatus refreshes that flag and then either clears all unlock state or re-checks
 * the stored password. onScreenOff, logout and a zero valid time wipe the unlock times. Results
 * reach the UI through RxBus events and callbacks, and the query helpers run their lookups on IO
 * and invoke callbacks on the main thread.
 */
package com.obnevio.privatelock

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.obnevio.rxbus.RxBus as RxEventBus
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.collect.UriConverters
import com.evernote.client.tracker.Tracker
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.login.LoginHelper
import com.obnevio.paywall.dialog.PayWallDialog
import com.obnevio.privatelock.bean.PrivateLockCommonResponse
import com.obnevio.privatelock.bean.PrivateLockMaskEvent
import com.obnevio.privatelock.bean.PrivateLockResponse
import com.obnevio.privatelock.bean.PrivateLockRxEvent
import com.obnevio.privatelock.bean.RxEventCountBean
import com.obnevio.privatelock.bean.RxPrivacyLockEvent
import com.obnevio.privatelock.dialog.PLPasswordVerifyDialog
import com.obnevio.privatelock.http.ApiClient
import com.obnevio.privatelock.repository.PrivateLockRepository
import com.obnevio.privatelock.ui.activity.AddNoteBookLockActivity
import com.obnevio.privatelock.ui.activity.CloseNoteBookLockActivity
import com.obnevio.privatelock.util.PrivateLockEncrypt
import com.obnevio.privatelock.util.RsaCryptoUtil
import com.obnevio.privatelock.util.getPrivateLockValidTime
import com.obnevio.privatelock.util.isPrivateLockEnabled
import com.obnevio.utils.AccountPrefs
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.flowable.FlowableInternalHelper
import io.reactivex.internal.operators.flowable.FlowableIntervalRange
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as LogUtil
import app.image.LockState
import app.image.ServiceLevel

object PrivateLockManager {
    private var locked = false
    private var countdownDisposable: Disposable? = null
    /**
     * Maps a notebook id to the System.currentTimeMillis() of its last successful verification. It
     * is a concurrent map because dialog result callbacks write to it and the IO coroutine in
     * onScreenOff clears it.
     */
    private val noteBookValidTimes = ConcurrentHashMap<String, Long>()
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope's other coroutines. Main is
     * the default dispatcher, so a launch without an explicit dispatcher runs outside withContext
     * on the main thread.
     */
    private val scope: CoroutineScope by lazy {
        CoroutineScope(
            SupervisorJob() + Dispatchers.Main
        )
    }
    val repository: PrivateLockRepository by lazy {
        PrivateLockRepository()
    }
    /**
     * Fragment tag shared by showPasswordVerifyDialogWithCallback and isVerifyDialogShowing. Both
     * must use the same value for the showing check to find the dialog.
     */
    private val verifyDialogTag: String by lazy {
        "PLPasswordVerifyDialog"
    }

    fun setLocked(privateLocked: Boolean) {
        locked = privateLocked
    }

    fun isLocked(): Boolean {
        return locked
    }

    /**
     * True while the new-user introduction (WelComeActivity, which HomeActivity opens until it has
     * been shown once) is still to come on this device: the lock guide waits for it.
     */
    fun isShowIntroduction(): Boolean =
        !com.obnevio.utils.WithoutAccountPrefs.getBoolean(Evernote.getAppContext(), "WelComeActivity_has_show", false)

    /**
     * Records the current time as the notebook's last unlock. When the configured valid time is 0
     * there is no grace window, so it drops every stored time instead and records nothing.
     */
    fun addNoteBookPrivateLockValidTime(noteBookId: String) {
        if (getPrivateLockValidTime() == 0L) {
            noteBookValidTimes.clear()
            return
        }
        UriConverters.log("PrivateLockManager addNoteBookPrivateLockValidTime noteBookId = $noteBookId")
        noteBookValidTimes[noteBookId] = System.currentTimeMillis()
    }

    /**
     * Returns true when the lock feature is off and false for a null id. Otherwise it returns
     * whether the time since the last recorded unlock is at most the valid time. Example: with a
     * valid time of 300000 ms, an unlock 120000 ms ago gives true and one 400000 ms ago gives
     * false. An id with no entry uses 0 as its time, so the elapsed value is the full epoch
     * millis.
     */
    fun isNoteBookInValidTime(noteBookId: String?): Boolean {
        if (!isPrivateLockEnabled()) {
            return true
        }
        if (noteBookId == null) {
            return false
        }
        val oldTime = noteBookValidTimes[noteBookId] ?: 0L
        val curTime = System.currentTimeMillis()
        UriConverters.log("PrivateLockManager isNoteBookInValidTime noteBookId=$noteBookId oldTime=$oldTime curTime=$curTime PrivateLockSpUtil.privateLockValidTime=${getPrivateLockValidTime()}")
        return curTime - oldTime <= getPrivateLockValidTime() && isPrivateLockEnabled()
    }

    /**
     * Emits ticks 0 through 60, one second apart, on the computation scheduler, and posts one
     * RxEventCountBean per tick on an IO thread. stopCountdown disposes the stored subscription.
     */
    fun startCountdown() {
        val unit = TimeUnit.MILLISECONDS
        val scheduler = io.reactivex.schedulers.Schedulers.computation()
        Objects.requireNonNull(unit, "unit is null")
        Objects.requireNonNull(scheduler, "scheduler is null")
        // ticks from 0 to 60, one per second
        countdownDisposable =
            io.reactivex.plugins.RxJavaPlugins.onAssembly(FlowableIntervalRange(0L, 60L, 0L, 1000L, unit, scheduler))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe({
                    // A tick n below 60 posts the seconds left as 60 - n, so tick 0 posts 60 and
                    // tick 45 posts 15. Tick 60 posts the finished event and disposes the
                    // subscription.
                    if (it >= 60) {
                        RxEventBus.getDefault().post(RxEventCountBean(true))
                        stopCountdown()
                    } else {
                        RxEventBus.getDefault().post(RxEventCountBean(false, 60 - it))
                    }

                }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE)

    }

    /**
     * Does nothing when no countdown is running. Nulling the field leaves no stale handle for a
     * later call.
     */
    fun stopCountdown() {
        countdownDisposable?.dispose()
        countdownDisposable = null
    }


    fun clearValidTimes() {
        noteBookValidTimes.clear()
    }

    /**
     * Entry point for the lock action on a notebook. An account that is neither premium nor pro
     * gets the paywall, and an account without a phone number is sent to bind one. When the lock
     * feature is already on, the notebook is marked LOCKED directly and a PrivateLockRxEvent is
     * posted only if the update callback reports true. Otherwise AddNoteBookLockActivity opens to
     * set the lock up.
     */
    fun lockOrUnlockNoteBook(context: FragmentActivity, fragmentManager: FragmentManager, noteBookId: String) {
        val userVoucher = AccountUtils.accountManager().account.info()
        if (!(userVoucher.isPremium() || userVoucher.isPro())) {
            showPrivacyLockPaywall(context, fragmentManager, null)
        } else {
            if (TextUtils.isEmpty(userVoucher.phoneNumber)) {
                showBindPhoneTips(context)
            } else if (AppPreferences.getBoolean(
                    "key_private_lock_status",
                    false
                )
            ) {
                AccountUtils.accountManager().account.notebooks().updatePrivateLockStatus(noteBookId, LockState.LOCKED) {
                    if (it == true) {
                        RxEventBus.getDefault().post(PrivateLockRxEvent(LockState.LOCKED.value, noteBookId))
                    }
                }
            } else {
                val intent = AddNoteBookLockActivity.newIntent(context, noteBookId)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Shows the reason as a long toast through the application context, then opens the phone
     * binding screen with the "PRIVACY_LOCK" source.
     */
    fun showBindPhoneTips(
        context: Activity
    ) {

        Toast.makeText(
            Evernote.getAppContext(), R.string.private_lock_add_lock_bind_phone_tips,
            Toast.LENGTH_LONG
        ).show()

        val intent = LoginHelper.buildPhoneNumberIntent(
            context, "PRIVACY_LOCK"
        )
        context.startActivity(intent)
    }

    /**
     * Opens CloseNoteBookLockActivity for one notebook, passing 1 under "close_pl_style" and the
     * id under "notebook_guid_key".
     */
    fun openCloseNoteBookLock(context: Context, noteBookId: String) {
        val intent = Intent(context, CloseNoteBookLockActivity::class.java)
        intent.putExtra(
            "close_pl_style",
            1
        )
        intent.putExtra("notebook_guid_key", noteBookId)
        context.startActivity(intent)
    }

    /**
     * Fetches the server's lock flag on IO and handles it on the main thread. A failed response or
     * null data leaves all local state untouched.
     */
    fun fetchPrivateLockStatus() {
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.fetchPrivateLockStatus()
            }
            UriConverters.log("PrivateLockManager fetchPrivateLockStatus  result=$result")
            if (result.isSuccess()) {
                result.data?.let {
                    // An event is posted only when the server flag differs from the stored one: on
                    // when it was off, off when it was on. An unchanged flag posts nothing.
                    if (it && !AppPreferences.getBoolean(
                            "key_private_lock_status",
                            false
                        )
                    ) {
                        RxEventBus.getDefault().post(RxPrivacyLockEvent(true))
                    } else if (!it && AppPreferences.getBoolean(
                            "key_private_lock_status",
                            false
                        )
                    ) {
                        RxEventBus.getDefault().post(RxPrivacyLockEvent(false))
                    }
                    // The flag is stored before the follow-up work, so later reads of
                    // key_private_lock_status see the server value.
                    AppPreferences.writeBoolean("key_private_lock_status", it)
                    // Turning the lock off unlocks every notebook, drops all unlock times and
                    // resets the change-password flag. Turning it on re-checks the locally stored
                    // password.
                    if (!it) {
                        AccountUtils.accountManager().account.notebooks().updateAllNotebooksUnlocked(null)
                        clearValidTimes()
                        AppPreferences.writeBoolean("key_private_lock_is_change_pwd", false)
                    } else {
                        syncLocalPassword()
                    }
                }
            }
        }
    }

    /**
     * Reads the locked notebook guids on IO and passes them to the callback on the main thread. A
     * null callback still runs the query.
     */
    fun getPrivacyLockedNoteBookList(queryResult: ((List<String>) -> Unit)?) {
        scope.launch(Dispatchers.Main) {
            val list =
                withContext(Dispatchers.IO) {
                    AccountUtils.accountManager().account.notebooks().getLockedNotebookGuids()
                }
            queryResult?.invoke(list)
        }
    }

    /**
     * Looks the dialog up by verifyDialogTag, the same tag that
     * showPasswordVerifyDialogWithCallback uses when it adds the dialog.
     */
    fun isVerifyDialogShowing(fm: FragmentManager): Boolean {
        val isShow = fm.findFragmentByTag(verifyDialogTag) != null
        UriConverters.log("PrivateLockManager \u9a8c\u8bc1\u5f39\u7a97 \u662f\u5426\u6b63\u5728\u5c55\u793a $isShow")
        return isShow
    }

    /**
     * Clears the API client's service and every stored unlock time.
     */
    fun logout() {
        ApiClient.clearService()
        noteBookValidTimes.clear()
    }

    /**
     * After a 500 ms delay on IO, and only when the lock feature is on, drops every unlock time so
     * each locked notebook needs verification again. It then posts PrivateLockMaskEvent(true) from
     * that IO thread.
     */
    fun onScreenOff() {
        UriConverters.log("PrivateLockManager \u76d1\u542c\u5230\u7528\u6237\u9501\u5c4f\u4e8b\u4ef6 onScreenOff")
        scope.launch(Dispatchers.IO) {
            delay(500)
            if (AppPreferences.getBoolean(
                    "key_private_lock_status",
                    false
                )
            ) {
                UriConverters.log("PrivateLockManager \u6e05\u7a7a\u6240\u6709\u7b14\u8bb0\u672c\u5bc6\u7801\u6709\u6548\u65f6\u95f4")
                PrivateLockManager.clearValidTimes()
                UriConverters.log("PrivateLockManager \u7528\u6237\u9501\u5c4f\uff0c \u53d1\u9001 PrivateLockMaskEvent")
                RxEventBus.getDefault().post(PrivateLockMaskEvent(true))
            }
        }
    }

    /**
     * Follows the same IO-then-main pattern as getPrivacyLockedNoteBookList, but returns one
     * notebook's locked state through isNoteBookLocked.
     */
    fun queryNoteBookLockStatusById(noteBookId: String, queryResult: ((Boolean) -> Unit)?) {
        scope.launch(Dispatchers.Main) {
            val status = withContext(Dispatchers.IO) {
                isNoteBookLocked(noteBookId)
            }
            queryResult?.invoke(status)
        }
    }

    fun isNoteBookLocked(noteBookId: String) =
        AccountUtils.accountManager().account.notebooks().isNotebookLocked(noteBookId)

    /**
     * Runs only when a local password exists, passing it to VerifyRemoteContinuation with false as
     * the second argument. The result writes key_private_lock_is_change_pwd as true unless the
     * response data is exactly true, so null or false data marks the flag.
     */
    fun syncLocalPassword() {
        val pwd = PrivateLockEncrypt.readLockPwdFromLocal()
        if (!TextUtils.isEmpty(pwd)) {
            scope.launch {
                VerifyRemoteContinuation(pwd, false) {
                    // The log line is built only when level 3 logging is enabled.
                    if (LogUtil.isLoggable(3, null)) {
                        LogUtil.log(3, null, null, "sync pwd from server result: ${it.data}")
                    }
                    AppPreferences.writeBoolean("key_private_lock_is_change_pwd", it.data != true)
                }.run()
            }
        }
    }

    /**
     * Exposes the shared scope. Nothing in this object cancels it, so work launched on it is not
     * tied to any caller's lifecycle.
     */
    fun getCoroutineScope(): CoroutineScope {
        return scope
    }

    /**
     * Logs the upsell event, then shows the paywall dialog under the tag "PayWallDialog". Its
     * action button opens the tier carousel at the PRO level with "PRIVATE_LOCK" highlighted, and
     * onCancel becomes the dismiss callback.
     */
    fun showPrivacyLockPaywall(
        context: Activity,
        fragmentManager: FragmentManager,
        onCancel: (() -> Unit)?
    ) {
        Tracker.trackEvent(
            "privacy_lock", "saw_upsell",
            "privacy_lock", null
        )
        val payWallBuilder = PayWallDialog.PayWallBuilder()
        payWallBuilder.titleRes = R.string.private_lock_paywall_title
        payWallBuilder.iconRes = R.drawable.icon_private_lock_paywall
        payWallBuilder.subTitleRes = R.string.private_lock_paywall_desc
        payWallBuilder.operateTitleRes = R.string.private_lock_paywall_btn_title
        payWallBuilder.operateSubTitleRes = R.string.private_lock_paywall_btn_desc
        payWallBuilder.payWallType = R.color.yxcommon_day_ff3A3645
        payWallBuilder.operateClick = {
            val intent =
                NewTierCarouselActivity.newOpaqueIntent(
                    AccountUtils.accountManager().account,
                    context,
                    true, ServiceLevel.PRO, "privacy_lock"
                )
            // 传递高亮了的特性
            NewTierCarouselActivity.addHighlightedFeatureToIntent(intent, "PRIVATE_LOCK")
            context.startActivity(intent)
        }
        payWallBuilder.dismissCallback = onCancel
        payWallBuilder.build()
            .show(fragmentManager, "PayWallDialog")
    }

    /**
     * Same as showPasswordVerifyDialogWithCallback, without a cancel callback.
     */
    fun showPasswordVerifyDialog(
        fm: FragmentManager,
        noteBookId: String?,
        verifyResult: ((Boolean) -> Unit)?
    ) {
        showPasswordVerifyDialogWithCallback(fm, noteBookId, verifyResult, null)
    }

    fun showPasswordVerifyDialogWithCallback(
        fm: FragmentManager,
        noteBookId: String?,
        verifyResult: ((Boolean) -> Unit)?,
        onCancel: (() -> Unit)?
    ) {
        val callbacks = PLPasswordVerifyDialog.VerifyCallbacks()
        // The caller's callback runs before the unlock time is recorded, so a validity check made
        // inside it still sees the previous state. A success with a null or empty id records
        // nothing.
        callbacks.setOnResult {
            verifyResult?.invoke(it)
            if (it && !noteBookId.isNullOrEmpty()) {
                addNoteBookPrivateLockValidTime(noteBookId)
            }
        }
        callbacks.setOnCancel(onCancel)
        PLPasswordVerifyDialog(
            callbacks
        ).show(fm, verifyDialogTag)
    }

    /**
     * Reduces the response to true only when it is successful and its data is exactly true. False
     * or null data gives false.
     */
    fun verifyPassword(pwd: String?, verifyResult: ((Boolean) -> Unit)?) {
        checkPassword(pwd) {
            verifyResult?.invoke((it.isSuccess() && it.data == true))
        }
    }

    /**
     * Either checks the password locally or hands it to VerifyRemoteContinuation with true as the
     * second argument. The callback receives a PrivateLockResponse in both cases.
     */
    fun checkPassword(
        pwd: String?, verifyResult: (PrivateLockResponse<Boolean>) -> Unit
    ) {
        // the literal "password" is checked against the locally stored password
        if (pwd.equals("password", true)) {
            // Compares the MD5 hex of the input with the stored value, ignoring case. The response
            // code is -123 when the "key_for_private_lock_p" preference is empty; otherwise it is
            // 63200 on a match and 63213 on a mismatch.
            val md5Pwd = RsaCryptoUtil.md5Hex(pwd)
            val localPwd = PrivateLockEncrypt.readLockPwdFromLocal()
            val success = md5Pwd.toLowerCase() == localPwd.toLowerCase()
            val p = AccountPrefs.getString(
                Evernote.getAppContext(),
                "key_for_private_lock_p",
                ""
            )
            verifyResult.invoke(
                PrivateLockResponse(
                    data = success,
                    commonResponse = PrivateLockCommonResponse(
                        code = if (p.isEmpty()) -123 else if (success) 63200 else 63213
                    )
                )
            )
        } else {
            // Any other input goes to VerifyRemoteContinuation on the shared scope, with a null
            // password sent as an empty string.
            scope.launch {
                VerifyRemoteContinuation(pwd ?: "", true, verifyResult).run()
            }
        }
    }
}
