/*
 * Backs the account-deletion screen. It reads the current account on every access, derives display
 * values (masked phone, membership icon and title, the identity the user verifies with) and runs
 * network work on the IO dispatcher, reporting outcomes through LiveData fields the UI observes.
 * For phone users the flow is ordered: requestVerifyCode stores a server session id in the shared
 * OtpParam, expungeUserVerifyCode adds the typed code and verifies it, and expungeUser then sends
 * that same OtpParam with the deletion request. Password and WeChat re-authentication and sign-out
 * are instead handed to EvernoteService as queued intents.
 */
package com.evernote.ui.expungeuser.vm

import android.content.Intent
import android.widget.Toast
import com.evernote.util.AccountUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.rpc.ExpungeUserParam
import app.auth.rpc.IdentityType
import app.auth.rpc.OtpParam
import com.alibaba.fastjson.JSON
import com.evernote.android.edam.EdamEncoder
import com.evernote.client.Account2
import com.evernote.client.EvernoteService
import com.evernote.paymentNew.PayTab.base.model.PaymentHelper
import com.evernote.ui.expungeuser.model.SendBindSmsResponse
import com.evernote.ui.expungeuser.model.ThirdPartyStatusResponse
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everheadset.translate.unpeek.UnPeekLiveData
import com.obnevio.wallet.WalletManager
import com.obnevio.wxapi.WechatLoginHelper
import app.image.ServiceLevel
import http.HttpClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.logE
import logging.logI
import logging.logW
import okhttp3.Request

class ExpungeUserVM : ViewModel() {

    /**
     * Re-read from the account manager on every use rather than cached, so each method sees
     * whichever account is current at call time.
     */
    private val account2: Account2
        get() = AccountUtils.accountManager().account

    private val wechatNickNameLiveData = MutableLiveData<String>()

    private val appleIdNickNameLiveData = MutableLiveData<String>()

    private val verifyCodeSentLiveData = UnPeekLiveData<Boolean>()

    private val expungeResultLiveData = UnPeekLiveData<Boolean>()

    private val expungeResultWithMessage = UnPeekLiveData<Pair<Boolean, String>>()

    /**
     * Created on first access through ParamsProvider and then kept for the ViewModel's life.
     * requestVerifyCode writes its sessionId, expungeUserVerifyCode writes its code and
     * expungeUser sends it, so these calls share one instance.
     */
    private val otpParamLazy = lazy(ParamsProvider)
    private val otpParam by otpParamLazy

    fun getWechatNickNameLiveData(): MutableLiveData<String> {
        return wechatNickNameLiveData
    }

    fun getAppleIdNickNameLiveData(): MutableLiveData<String> {
        return appleIdNickNameLiveData
    }

    fun getVerifyCodeSentLiveData(): UnPeekLiveData<Boolean> {
        return verifyCodeSentLiveData
    }

    fun getExpungeResultLiveData(): UnPeekLiveData<Boolean> {
        return expungeResultLiveData
    }

    fun getExpungeResultWithMessage(): UnPeekLiveData<Pair<Boolean, String>> {
        return expungeResultWithMessage
    }

    /**
     * Logout runs in EvernoteService; the intent carries the current account so the job knows
     * which one to sign out.
     */
    fun signOut() {
        val name = account2.accountInfo.username
        logI("start sign out $name")
        Intent().also { intent ->
            intent.action = "com.obnevio.action.LOG_OUT"
            AccountUtils.accountManager().addAccountToIntent(intent, account2)
            EvernoteService.enqueueJob(intent)
        }
    }

    fun getUserName(): Long {
        return account2.accountInfo.premiumExpiration
    }

    fun getDisplayEmail(): String {
        val email = account2.accountInfo.email ?: ""
        // Accounts whose email ends with the placeholder suffix are treated as having no email,
        // which also makes getIdentityType skip the email case.
        return if (email.endsWith("@cellphone.notes.example")) "" else email
    }

    fun getMaskedPhoneNumber(): String {
        val phoneNumber = account2.accountInfo.phoneNumber
        // Masks characters 3 to 6, so "13812345678" becomes "138****5678" and "12345678" becomes
        // "123****8". Numbers of 7 characters or fewer come back unmasked, and null gives an empty
        // string.
        if ((phoneNumber?.length ?: 0) > 7) {
            return phoneNumber!!.substring(0, 3) + "****" + phoneNumber
                .substring(7)
        }
        return phoneNumber ?: ""
    }

    fun getExpungeIconRes(): Int {
        with(account2) {
            // Super VIP takes precedence over the level from PaymentHelper; any level other than
            // PLUS, PRO or PREMIUM falls back to the basic icon.
            return if (accountInfo.isSuperVip) {
                R.drawable.ic_expunge_user_svip
            } else {
                when (PaymentHelper.getAccountLevel()) {
                    ServiceLevel.PLUS -> R.drawable.ic_expunge_user_plus
                    ServiceLevel.PRO -> R.drawable.ic_expunge_user_pro
                    ServiceLevel.PREMIUM -> R.drawable.ic_expunge_user_premium
                    else -> R.drawable.ic_expunge_user_basic
                }
            }
        }
    }

    fun getExpungeTitleRes(): Int {
        with(account2) {
            // Same precedence as getExpungeIconRes, with R.string.empty for any unmatched level.
            return if (accountInfo.isSuperVip) {
                R.string.svip
            } else {
                when (PaymentHelper.getAccountLevel()) {
                    ServiceLevel.PLUS -> R.string.plus
                    ServiceLevel.PRO -> R.string.pro
                    ServiceLevel.PREMIUM -> R.string.premium
                    else -> R.string.empty
                }
            }
        }
    }

    fun isPaidAccount(): Boolean {
        val accountLevel = account2.accountInfo.serviceLevel.value
        // Any service level whose numeric value exceeds BASIC counts as paid.
        return accountLevel > ServiceLevel.BASIC.value
    }

    fun isPremium() = account2.accountInfo.isPremium

    fun isPremiumVerified() = isPremium() && account2.accountInfo.isPremiumRecurringActive

    // 1: phone number, 3: wechat, 2: email, 0: none
    fun getIdentityType(): Int {
        // Checks run in order, so an account with both a phone number and a WeChat nickname
        // reports 1. The WeChat case reads the nickname cached in statsTracker, which
        // requestWechatNickName fills.
        return when {
            (account2.accountInfo.phoneNumber?.isNotEmpty() == true) -> {
                1
            }
            (account2.statsTracker.userWechatNickname.getValue()?.isNotEmpty() == true) -> {
                3
            }
            (getDisplayEmail().isNotEmpty() == true) -> {
                2
            }
            else -> {
                0
            }
        }
    }

    fun hasWalletQuota(): Boolean {
        // True only for a strictly positive wallet balance; hasWalletEntries likewise needs a
        // positive selected count.
        return WalletManager.getInstance().totalBalance > 0.0f
    }

    fun hasWalletEntries(): Boolean {
        return WalletManager.getInstance().selected > 0
    }

    fun requestWechatNickName() {
        viewModelScope.launch(Dispatchers.IO) {
            // A failed lookup posts null to the LiveData but stores an empty string in
            // statsTracker, which getIdentityType treats as no WeChat binding.
            fetchThirdPartyNickName(null).also {
                wechatNickNameLiveData.postValue(it)
                account2.statsTracker.userWechatNickname.setValue(it ?: "")
            }
        }
    }

    fun requestAppleIdNickName() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchThirdPartyNickName("apple").also {
                appleIdNickNameLiveData.postValue(it)
                account2.statsTracker.userAppleIdNickname.setValue(it ?: "")
            }
        }
    }

    /**
     * Blocks the calling IO thread on blockingGet; a null type is logged as wechat. Returns the
     * nickname only when the parsed response has code 200 and a non-empty nickname, otherwise
     * null.
     */
    private fun fetchThirdPartyNickName(type: String?): String? {
        val authToken = account2.accountInfo.authToken
        val result =
            WechatLoginHelper.checkBindStatusWithPlatform(authToken, type).blockingGet()?.let {
                JSON.parseObject(
                    it.toString(),
                    ThirdPartyStatusResponse::class.java
                )
            }
        return if (result != null && result.code == 200 && (result.content?.nickName?.length
                ?: 0) > 0
        ) {
            result.content!!.nickName
        } else {
            logI("request ${type ?: "wechat"} nick name failed, msg: ${result?.message}")
            null
        }
    }

    fun requestVerifyCode() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val phoneNumber = account2.accountInfo.username
                logI("start request $phoneNumber verify code")
                // If digesting or encoding throws, the recipient query parameter is sent empty
                // rather than aborting the request.
                val recipient: String = runCatching {
                    EdamEncoder.encode(EdamEncoder.digest(phoneNumber +
                            account2.accountInfo.recipientSalt))
                }.getOrNull() ?: ""
                val request = Request.Builder()
                    .url("${account2.accountInfo.serviceUrl}/SendBindSms.action?recipient=$recipient")
                    .header("auth", account2.accountInfo.authToken ?: "")
                    .build()
                val response =
                    HttpClientFactory.getClient().newCall(request).execute()
                // Reading the body as a string consumes it, while the non-200 branch closes the
                // response explicitly instead.
                if (response?.code == 200) {
                    logI("request verify code success")
                    val result = JSON.parseObject(
                        response.body?.string(),
                        SendBindSmsResponse::class.java
                    )
                    // Both the success flag and a non-empty sessionId are required, because
                    // expungeUserVerifyCode refuses to proceed with an empty sessionId.
                    if (result.isSuccess && result.sessionId?.isNotEmpty() == true) {
                        otpParam.sessionId = result.sessionId
                        if (AccountUtils.features().isTrialExpired()) {
                            val toast = "验证码："
                            if (result.c?.isNotEmpty() == true) {
                                logI("request verify code success, code shown")
                                ToastUtils.show(toast + result.c, Toast.LENGTH_LONG)
                            }
                        }
                        verifyCodeSentLiveData.postValue(true)
                        // Returning here skips the trailing false post. Every other path,
                        // including thrown exceptions, ends by posting false.
                        return@launch
                    } else {
                        logW("request verify code failed, code: ${result.code}, msg: ${result.message}")
                    }
                } else {
                    logI("request verify code failed, response.code: ${response?.code}")
                    response?.close()
                }
            } catch (t: Throwable) {
                logE("request verify code failed", t)
            }
            verifyCodeSentLiveData.postValue(false)
        }
    }

    fun expungeUser() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val param = ExpungeUserParam()
                param.identity = account2.accountInfo.username
                val verifyType = getIdentityType()
                // Only identity type 1 (phone) is sent as PHONE_NUMBER with the OTP attached;
                // WeChat, email and none all go as USERNAME without it.
                param.identityType = if (verifyType == 1) {
                    IdentityType.PHONE_NUMBER.name
                } else {
                    IdentityType.USERNAME.name
                }
                if (verifyType == 1) {
                    param.otpParam = otpParam
                }
                with(account2) {
                    val result = EvernoteService.getSessionForAccount(this).userStoreClient.expungeUser(
                        accountInfo.authToken,
                        param
                    )
                    postExpungeResult(result, "expungeUser request sent")
                }
            } catch (t: Throwable) {
                logE("expunge user failed", t)
                // Failures are reported through expungeResultWithMessage with the exception text,
                // not through expungeResultLiveData.
                postExpungeResult(false, t.message ?: "expunge user failed")
            }
        }
    }

    fun expungeUserVerifyCode(inputCode: String) {
        logI("start expunge ${account2.accountInfo.username} verify by code")
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // An empty sessionId means no session was stored by requestVerifyCode, so the call
                // is refused without contacting the server.
                if (otpParam.sessionId.isEmpty()) {
                    logW("expunge ${account2.accountInfo.username} verify by code failed, sessionId is empty")
                    expungeResultLiveData.postValue(false)
                } else {
                    // The code is written into the shared OtpParam, so a later expungeUser call
                    // sends it along with the sessionId.
                    otpParam.code = inputCode
                    with(account2) {
                        val result = EvernoteService.getSessionForAccount(this).userStoreClient.verifyOnetimePassword(
                            accountInfo.authToken,
                            otpParam
                        )
                        logI("expunge ${account2.accountInfo.username} verify by code result: $result")
                        expungeResultLiveData.postValue(result)
                    }
                }
            } catch (t: Throwable) {
                logE("expunge ${account2.accountInfo.username} verify by code failed", t)
                expungeResultLiveData.postValue(false)
            }
        }
    }

    fun expungeUserVerifyPassword(inputPassword: String) {
        logI("start expunge ${account2.accountInfo.username} verify by password")
        val userName: String = account2.accountInfo.username
        // Hands the password to EvernoteService as a queued re-authentication job. Only the
        // username and password slots are filled, and nothing is posted to this class's LiveData.
        val intent = Intent("com.obnevio.action.REAUTHENTICATE_FOR_EXPUNGE_USER")
        intent.putExtra("clear_prefs", false)
        intent.putExtra("userid", account2.userId)
        intent.putExtra("username", userName)
        intent.putExtra("password", inputPassword)
        intent.putExtra("token_payload", null as String?)
        intent.putExtra("bob_auth_token", null as String?)
        intent.putExtra("wechat_auth_token", null as String?)
        intent.putExtra("cmic_auth_token", null as String?)
        intent.putExtra("port", 0)
        EvernoteService.enqueueJob(intent)
    }

    fun expungeUserVerifyWechat(wechatAuthToken: String) {
        logI("start expunge ${account2.accountInfo.username} verify by wechat")
        // Same job as expungeUserVerifyPassword, but only the WeChat token slot is filled, while
        // username and password are null.
        val intent = Intent("com.obnevio.action.REAUTHENTICATE_FOR_EXPUNGE_USER")
        intent.putExtra("clear_prefs", false)
        intent.putExtra("userid", account2.userId)
        intent.putExtra("username", null as String?)
        intent.putExtra("password", null as String?)
        intent.putExtra("token_payload", null as String?)
        intent.putExtra("bob_auth_token", null as String?)
        intent.putExtra("wechat_auth_token", wechatAuthToken)
        intent.putExtra("cmic_auth_token", null as String?)
        intent.putExtra("port", 0)
        EvernoteService.enqueueJob(intent)
    }

    private fun postExpungeResult(success: Boolean, msg: String) {
        logI("expunge ${account2.accountInfo.username} result: $success, $msg")
        expungeResultWithMessage.postValue(Pair(success, msg))
    }

    /**
     * Supplied to lazy as the initializer for otpParam. Each invocation builds a fresh OtpParam,
     * but lazy runs it at most once per ViewModel.
     */
    private object ParamsProvider : () -> OtpParam {
        override fun invoke(): OtpParam {
            return OtpParam()
        }
    }

}
