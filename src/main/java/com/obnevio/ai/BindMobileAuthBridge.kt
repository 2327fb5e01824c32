/*
 * Serves the bind-mobile fragment in the AI flow. It reports whether mobile auth can run, tracks
 * events 4 and 5 as registration-popup steps, and forwards one-time-password, binding and status
 * calls to the account helpers. After a number is bound, removeAccount stores it and runs the
 * success callback. startLogin instead verifies through WAuthService; on success it runs the same
 * callback and dismisses the fragment.
 */
package com.obnevio.ai

import android.app.Activity
import io.reactivex.Single as AsyncCall
import network.RemoteApi
import cn.wh.auth.WAuthService
import cn.wh.auth.bean.WParams
import com.evernote.Evernote
import com.evernote.thrift.transport.TTransportException
import com.evernote.util.AccountUtils
import com.evernote.util.InviteUtils
import com.evernote.util.PhoneAccountHelper
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.profile.CtdidVerifyCallback
import com.obnevio.ai.preview.AITrackHelper
import logging3.Timber as AppLog
import app.image.UserPhone as PhoneInfo
import org.json.JSONObject
import java.io.IOException
import java.util.UUID

/**
 * Connects the bind-mobile dialog to account, verification and tracking calls for AI features.
 */
class BindMobileAuthBridge internal constructor(
    private val bindSuccessCallback: (() -> Unit)?,
    private val fragment: BindMobileFragment
) : RemoteApi {
    /**
     * Returns false in offline mode even when the mobile-auth feature is on.
     */
    override fun isLoggedIn(): Boolean =
        AccountUtils.features().isMobileAuthEnabled() && !Evernote.isOfflineMode()

    override fun dispatchEvent(i: Int, vararg objArr: Any) {
        when (i) {
            4 -> {
                AITrackHelper.trackRegistrationPopup("page_shown_3")
            }

            5 -> {
                AITrackHelper.trackRegistrationPopup("click_bind_phone_number")
            }
        }
    }

    override fun postJson(mobile: String, opt: String): AsyncCall<JSONObject> =
        PhoneAccountHelper.bindMobileNumber(mobile, opt)

    @Throws(TTransportException::class, IOException::class)
    override fun pushChanges(mobile: String): Int {
        // The status query uses the current account's service URL. Transport and IO failures
        // propagate to the caller, as the throws clause declares.
        return InviteUtils.queryMobileStatus(
            AccountUtils.accountManager().account.accountInfo.serviceUrl(), mobile
        )
    }

    override fun getJson(mobile: String): AsyncCall<JSONObject> =
        PhoneAccountHelper.sendOneTimePassword(mobile, false, false)

    /**
     * Stores the newly bound mobile number on the account and reports success.
     */
    override fun removeAccount(mobile: String) {
        // The null-or-empty test only shapes this log line. An empty number is still stored below.
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "EVER_AI: onBindMobileResult mobile is null=${mobile == null || mobile.length == 0}")
        }
        val phoneInfo = PhoneInfo()
        phoneInfo.setPhoneNumber(mobile)
        // Setting boundMobile makes AiFeatureGate.isMobileUnbound return true for a non-empty
        // number, so a later checkBindMobile runs its callback directly.
        AccountUtils.accountManager().account.accountInfo.setBoundMobile(phoneInfo)
        bindSuccessCallback?.invoke()
    }

    override fun startLogin(activity: Activity) {
        // On failure only a toast is shown and the fragment is not dismissed.
        val result: (Boolean) -> Unit = { success ->
            if (success){
                bindSuccessCallback?.invoke()
                fragment.dismissAllowingStateLoss()
            } else {
                com.evernote.util.ToastUtils.show(com.obnevio.R.string.private_lock_verification_failed)
            }

        }

        // A random UUID string is 36 characters; with its four dashes removed it is 32. That same
        // string goes into both WParams and CtdidVerifyCallback.
        val callback4authResult = UUID.randomUUID()
        val callback4authResultString =
            callback4authResult.toString().replace("-", "")
        val wParams = WParams(
            "ORG_ID_PLACEHOLDER",
            "APP_ID_PLACEHOLDER",
            callback4authResultString,
            0,
            null
        )
        WAuthService(
            activity,
            wParams
        ).getAuthResult(
            CtdidVerifyCallback(
                activity,
                0,
                callback4authResultString,
                result
            )
        )
    }
}
