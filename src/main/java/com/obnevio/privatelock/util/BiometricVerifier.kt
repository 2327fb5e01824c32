/*
 * Checks whether weak-class biometrics (BIOMETRIC_WEAK) can be used, and runs a verification
 * prompt using the AndroidX BiometricManager and BiometricPrompt. Every status check asks
 * canAuthenticate for BIOMETRIC_WEAK, the same authenticator class the shared PromptInfo allows,
 * so a check and the prompt agree. startVerify first turns a non-success status into a
 * PasswordVerifyCallback.onError and returns. Only on BIOMETRIC_SUCCESS does it build a prompt on
 * the given activity or fragment and start it. Prompt results come back on the main executor
 * through VerifyAuthCallback, which forwards them to the caller's callback.
 */
package com.obnevio.privatelock.util

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.evernote.Evernote
import com.evernote.android.collect.UriConverters.log
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everheadset.floatwindow.FloatWindowUtils

object BiometricVerifier {

    /**
     * Lazy, so the app context is fetched on first use rather than when the object is initialised.
     */
    private val biometricManager by lazy { BiometricManager.from(Evernote.getAppContext()) }

    /**
     * Main-thread executor, so every VerifyAuthCallback method runs on the UI thread.
     */
    private val executor by lazy { ContextCompat.getMainExecutor(Evernote.getAppContext()) }

    /**
     * Built once and reused by every startVerify call; the negative button text is required
     * because device credentials are not among the allowed authenticators.
     */
    private val promptInfo: BiometricPrompt.PromptInfo by lazy {
        val context = Evernote.getAppContext()
        BiometricPrompt.PromptInfo.Builder()
            .setTitle(context.getString(R.string.private_lock_biometric_verify_title))
            .setSubtitle(context.getString(R.string.private_lock_biometric_verify_desc))
            .setNegativeButtonText(context.getString(R.string.private_lock_biometric_verify_cancel))
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_WEAK
            )
            .build()
    }

    /**
     * On devices where FloatWindowUtils.isSpecialDevice() is true, HW_UNAVAILABLE also counts as
     * "not enrolled"; elsewhere only NONE_ENROLLED does. For example, HW_UNAVAILABLE gives true on
     * such a device and false on any other.
     */
    private fun isNoneEnrolledCode(code: Int): Boolean{
        return if (FloatWindowUtils.isSpecialDevice()) {
            code== BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED || code==BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
        } else code== BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
    }

    /**
     * 判断本机是否未录入生物识别数据
     */
    fun isNoneEnrolledBiometricVerify(): Boolean {
        val canAuthenticateCode = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
        // Uses the device-specific mapping, so on special devices an unavailable sensor also
        // reports true here.
        val isNoneEnrolled =isNoneEnrolledCode(canAuthenticateCode)
        log("BiometricVerify isNoneEnrolledBiometricVerify : $isNoneEnrolled" )
        return isNoneEnrolled
    }

    /**
     * 判断设备支持面部识别或者指纹解锁
     */
    fun isSupportFaceOrFingerPrints(): Boolean {
        val canAuthenticateCode = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
        val isSupport = canAuthenticateCode == BiometricManager.BIOMETRIC_SUCCESS
        val isNoneEnrolled = isNoneEnrolledCode(canAuthenticateCode)
        log("BiometricVerify isSupportFaceOrFingerPrints : $isSupport " + " isNoneEnrolledBiometricVerify=$isNoneEnrolled")
        // Counts a device with no enrolled biometrics as supported: NONE_ENROLLED gives isSupport
        // false but isNoneEnrolled true, so the result is true.
        return isSupport  || isNoneEnrolled
    }


    fun startVerify(activity: FragmentActivity?, fragment: Fragment?, callback: PasswordVerifyCallback) {
        val canAuthenticateCode = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
        log("BiometricVerify startVerify canAuthenticateCode=$canAuthenticateCode")
        // Stays true only in the BIOMETRIC_SUCCESS branch; every other status sets it to false.
        var shouldStart = true
        when (canAuthenticateCode) {
            BiometricManager.BIOMETRIC_STATUS_UNKNOWN -> {
                shouldStart = false
                callback.onError(BiometricManager.BIOMETRIC_STATUS_UNKNOWN, "BIOMETRIC_STATUS_UNKNOWN")
                log("BiometricVerify BIOMETRIC_STATUS_UNKNOWN")
            } // 无法确定是否支持生物识别

            BiometricManager.BIOMETRIC_SUCCESS -> {
                log("BiometricVerify 应用可以进行生物识别技术进行身份验证。")
            }// 支持指纹解锁

            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                shouldStart = false
                // Reports BiometricPrompt error constants, so the caller can handle this status
                // like an error from the prompt itself.
                callback.onError(BiometricPrompt.ERROR_NO_BIOMETRICS, "用户没有录入生物识别数据")
                log("BiometricVerify 用户没有录入生物识别数据")
            } // 录入生物特征

            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                shouldStart = false
                callback.onError(BiometricPrompt.ERROR_HW_NOT_PRESENT, "该设备上没有搭载可用的生物特征功能")
                log("BiometricVerify 该设备上没有搭载可用的生物特征功能。")
            }// 没有生物识别硬件

            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                shouldStart = false
                callback.onError(BiometricPrompt.ERROR_HW_UNAVAILABLE, "生物识别功能当前不可用")
                log("BiometricVerify 生物识别功能当前不可用")
            }// 生物识别硬件当前不可用

            BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> {
                shouldStart = false
                callback.onError(BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED, "BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED")
                log("BiometricVerify BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED")
            }// 系统程序出现意外的问题，需要尝试更新来解决

            BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED -> {
                shouldStart = false
                callback.onError(BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED, "BIOMETRIC_ERROR_UNSUPPORTED")
                log("BiometricVerify BIOMETRIC_ERROR_UNSUPPORTED")
            }

            else -> {
                // Any other status returns without calling the callback, so the caller gets no
                // result.
                shouldStart = false
            }// 其他状态不发起验证
        }

        if (!shouldStart) {
            return
        }

        // The activity takes precedence when both are given; if both are null, no prompt is shown
        // and the callback is never called.
        val biometricPrompt = when {
            activity != null -> {
                BiometricPrompt(activity, executor, VerifyAuthCallback(callback))
            }
            fragment != null -> {
                BiometricPrompt(fragment, executor, VerifyAuthCallback(callback))
            }
            else -> null
        }
        biometricPrompt?.authenticate(promptInfo)
    }

    interface PasswordVerifyCallback {
        fun onSuccess()
        fun onError(code: Int, message: CharSequence)
    }

    /**
     * Forwards prompt results to the caller; a null callback drops them, apart from the lockout
     * toast and the logging.
     */
    private class VerifyAuthCallback(private val callback: PasswordVerifyCallback?) : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            // Lockout means too many failed attempts, so a toast is shown before the error is
            // forwarded.
            if (BiometricPrompt.ERROR_LOCKOUT == errorCode) {
                ToastUtils.show(R.string.private_lock_too_many_verifications)
            }
            log("BiometricVerify AuthenticationCallback onAuthenticationError errorCode=$errorCode  errString=${errString}")
            callback?.onError(errorCode, errString)
        }

        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            log("BiometricVerify AuthenticationCallback onAuthenticationFailed")
            // The library calls this for a rejected attempt while the prompt stays open, so a
            // caller may get several onError(0, …) calls before the final success or error.
            callback?.onError(0, "onAuthenticationFailed")
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            log("BiometricVerify AuthenticationCallback onAuthenticationSucceeded  result=$result")
            callback?.onSuccess()
        }
    }

}
