/*
 * Runs the identity check that must pass before the signed-in account is expunged, using the
 * identity type from ExpungeUserVM: 1 is the bound phone plus an SMS code, 2 is the account
 * password and 3 is WeChat. onCreate shows the matching input group, or hides the layout and
 * starts a WeChat login, and observes the view model's LiveData results. Password results arrive
 * as an auth broadcast, which handleExpungeAuthResult turns into a two-factor step, an error alert
 * or the final confirm dialog. Confirming that dialog calls expungeUser(), and a shared loading
 * indicator is shown before each request and dismissed when its result arrives.
 */
package com.evernote.ui.expungeuser.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.evernote.client.Account2
import com.evernote.ui.expungeuser.fragment.ConfirmExpungeUserDialog
import com.evernote.ui.expungeuser.presenter.ExpungeUserAuthPresenter
import com.evernote.ui.expungeuser.vm.ExpungeUserVM
import com.evernote.ui.expungeuser.vm.ResetPswByEmailVM
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.landing.LandingActivity
import com.obnevio.R
import com.obnevio.databinding.ActivityVerifyExpungeUserBinding
import com.obnevio.wxapi.WechatAuthCallback
import com.obnevio.wxapi.WechatLoginHelper
import fragmentdialog.dismissLoading
import fragmentdialog.showLoading
import logging3.Timber as AppLogger
import org.jetbrains.anko.alert
import org.jetbrains.anko.sdk27.coroutines.textChangedListener
import org.json.JSONObject

/**
 * 验证授权页面
 * 支持三种验证方式
 * 1. 邮箱+密码
 * 2. 绑定手机+验证码
 * 3. 微信
 *
 */
class VerifyExpungeUserActivity : LandingActivity() {

    /**
     * Returns true, so the PIN lock may cover this screen like other lockable activities.
     */
    override fun isPinLockable(): Boolean = true
    /**
     * The landing base class's login, registration and WeChat-create hooks are turned into no-ops
     * here, so none of those pages can open during the expunge check.
     */
    override fun getRegistrationTag(): String? = null
    override fun getLoginTag(): String? = null
    override fun showRegistrationPage(startByMobile: Boolean) = Unit
    override fun showLoginPage(
        startByMobile: Boolean,
        forceLocaleLogin: Boolean,
        onlyLoginByMobile: Boolean,
        showVoiceButton: Boolean,
        showQrcodeLogin: Boolean
    ) = Unit

    override fun handleLoginSuccess(account: Account2, isRegister: Boolean) = Unit
    override fun showWechatCreateWithMobilePage() = Unit
    override fun showMobilePage() = Unit

    companion object {
        const val DEFAULT_VERIFY_TYPE = 0

        /** ActivityClickRouter's code button: the handler the button's own listener calls. */
        @JvmStatic
        fun onCodeClick(activity: VerifyExpungeUserActivity, view: View) = activity.onCodeClick(view)
    }

    /**
     * Inflated on first access, whether that comes from initToolbar or from setContentView in
     * onCreate. NONE skips synchronisation, so this must only be touched on the main thread.
     */
    private val viewBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityVerifyExpungeUserBinding.inflate(layoutInflater)
    }

    /** The screen's binding, for the timer and keyboard helpers of this package. */
    internal fun bindingOf() = viewBinding

    /** The send-code button takes clicks again (after a countdown) or not (while one runs). */
    internal fun setCodeButtonEnabled(enabled: Boolean) {
        viewBinding.tvCodeButton.isEnabled = enabled
    }

    /** Sets the running countdown; null once it has ended, so a new send may start another. */
    internal fun clearCountDownTimer(timer: CountDownTimer?) {
        countDownTimer = timer
    }

    /**
     * Internal so that handlers in this package can reach the same activity-scoped view model that
     * onCreate observes.
     */
    internal val expungeUserVm by viewModels<ExpungeUserVM>()
    private val resetPswVm by viewModels<ResetPswByEmailVM>()

    private val wechatApi by lazy {
        WechatLoginHelper(null)
    }

    /**
     * At most one countdown runs at a time. startCountDown checks this field before starting one,
     * and onDestroy cancels it.
     */
    private var countDownTimer: CountDownTimer? = null

    // 接收注销账户的验证结果
    private val expungeReceiver = object : BroadcastReceiver() {
        // Any action other than the expunge-auth one is logged and then ignored. A matching action
        // implies a non-null intent, which is why the !! below holds.
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            AppLogger.i { "onReceive action=$action in VerifyExpungeActivity" }
            when (action) {
                "com.obnevio.action.EXPUNGE_USER_AUTH" -> {
                    handleExpungeAuthResult(intent!!)
                }
            }
        }
    }

    /**
     * Dismisses both progress UIs first, then decides the outcome by comparing the returned user
     * id with the signed-in account.
     */
    private fun handleExpungeAuthResult(intent: Intent) {
        hideGenericProgressDialog()
        dismissLoading()
        // -1 is the default when the extra is absent and is treated below as a plain verification
        // failure.
        val authUserId = intent.getIntExtra("expunge_user_auth_user_id_extra", -1)
        val twoFactorRequired = intent.getBooleanExtra("expunge_user_two_factor_required_extra", false)
        // Example: the signed-in id is 42 and the broadcast carries 42, so this branch runs. A
        // value of -1 shows the error alert, and any other id, such as 77, means another account
        // was verified and is rejected.
        if (authUserId == account.getUserId()) {
            if (twoFactorRequired) {
                AppLogger.i { "verify password success, but two factor required" }
                val twoFactorHint = intent.getStringExtra("expunge_user_two_factor_hint_extra")
                // The two-factor details are written onto the activity's own intent before the
                // fragment is shown, so anything that reads getIntent() afterwards sees username,
                // userid, hint and reauth. A missing hint is stored as an empty string.
                val newIntent = getIntent()
                newIntent.putExtra("username", account.getUsername())
                newIntent.putExtra("userid", account.getUserId())
                newIntent.putExtra("two_factor_hint", twoFactorHint ?: "")
                newIntent.putExtra("reauth", true)
                setIntent(newIntent)
                showFragment("TWO_FACTOR_FRAGMENT_TAG")
            } else {
                AppLogger.i { "verify password success, direct expunge user" }
                // Removes a two-factor fragment left over from an earlier step before the confirm
                // dialog appears.
                val transaction = supportFragmentManager.beginTransaction()
                supportFragmentManager.findFragmentByTag("TWO_FACTOR_FRAGMENT_TAG")?.let {
                    transaction.remove(it)
                }
                // Commits synchronously and is allowed even after the instance state has been
                // saved, so the removal has happened by the time the dialog is shown.
                transaction.commitNowAllowingStateLoss()
                showExpungeConfirmDialog()
            }
        } else if (authUserId == -1) {
            AppLogger.i { "verify password fail" }
            showAlert(intent.getStringExtra("error") ?: getString(R.string.expunge_user_auth_issue))
        } else {
            AppLogger.i { "verify password fail, user id not match, current user id=${account.getUserId()} auth user id=$authUserId" }
            showAlert(getString(R.string.expunge_user_current_account_only))
        }
    }

    /**
     * Returning true marks the reset result as handled. An intent without extras returns false,
     * and no alert is shown.
     */
    override fun handleResetPasswordResult(intent: Intent?): Boolean {
        dismissLoading()
        val bundle = intent?.extras ?: return false
        val status = bundle.getInt("status", 0)
        // Status 1 means success. Any other value, including the default 0 for a missing status,
        // updates the login state to false and uses the broadcast's error text.
        val errorMessage = if (status == 1) {
            resetPswVm.updateLoginState(true)
            AppLogger.i { "reset password success" }
            getString(R.string.password_reset_success)
        } else {
            resetPswVm.updateLoginState(false)
            bundle.getString("error").also {
                AppLogger.i { "reset password fail result=$status error=$it" }
            }
        }
        // A failed reset that carries no error text falls back to the too-many-tries message.
        showAlert(errorMessage ?: getString(R.string.too_many_trys))
        return true
    }

    /**
     * Only adds loading dismissal and logging; the base class still decides the result.
     */
    override fun handleLogoutResult(intent: Intent?): Boolean {
        dismissLoading()
        AppLogger.i { "account sign out success" }
        return super.handleLogoutResult(intent)
    }

    /**
     * Looks the toolbar up in the binding's root, so it depends on viewBinding being inflatable at
     * this point.
     */
    override fun initToolbar() {
        mToolbar = viewBinding.root.findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.let {
            it.title = getString(R.string.verify_expunge_user_title)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setDisplayShowTitleEnabled(true)
        }
    }

    /**
     * Registers the receiver before any verification can start, so a result broadcast cannot
     * arrive unheard.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)
        val filter = IntentFilter().apply {
            addAction("com.obnevio.action.EXPUNGE_USER_AUTH")
        }
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        registerReceiver(expungeReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        // Any identity type other than 1, 2 or 3 leaves all three flags false. The layout then
        // stays visible with neither input group shown, and Confirm does nothing.
        val verifyMethod = expungeUserVm.getIdentityType()
        val isVerifyByPhone = verifyMethod == 1
        val isVerifyByEmail = verifyMethod == 2
        val isVerifyByWechat = verifyMethod == 3
        AppLogger.i { "expunge user isVerifyByPhone=$isVerifyByPhone isVerifyByEmail=$isVerifyByEmail isVerifyByWechat=$isVerifyByWechat" }
        // The WeChat path has no form of its own, so the whole layout is hidden and only dialogs
        // or alerts appear.
        viewBinding.root.isVisible = !isVerifyByWechat
        if (isVerifyByWechat) {
            // Without WeChat the activity simply finishes, because finishVerifyWithReason finishes
            // when the identity type is 3.
            if (!wechatApi.isWechatAvailable(this)) {
                finishVerifyWithReason("wechat not installed")
            } else {
                wechatApi.handleExpungeLogin(ActivityContextProvider(this))
            }
        } else {
            viewBinding.groupVerifyEmail.isVisible = isVerifyByEmail
            viewBinding.groupVerifyPhone.isVisible = isVerifyByPhone
            // Confirm starts disabled and dimmed to 0.3 alpha, and it stays that way until its
            // input field has text. The field's length is checked without trimming, so a few
            // spaces are enough to enable it, and onConfirmClick then rejects them.
            viewBinding.tvConfirm.apply {
                isEnabled = false
                alpha = 0.3f
            }
            when {
                isVerifyByPhone -> {
                    viewBinding.tvVerifyTitle.setText(R.string.verify_expunge_user_phone)
                    viewBinding.tvPhone.text = expungeUserVm.getMaskedPhoneNumber()
                    viewBinding.tvCodeButton.setOnClickListener { onCodeClick(it) }
                    viewBinding.etVerifyCode.textChangedListener {
                        afterTextChanged {
                            updateConfirmButton(!it.isNullOrEmpty())
                        }
                    }
                }

                isVerifyByEmail -> {
                    viewBinding.tvVerifyTitle.setText(R.string.verify_expunge_user_email)
                    viewBinding.tvEmail.text = expungeUserVm.getDisplayEmail()
                    viewBinding.etPassword.textChangedListener {
                        afterTextChanged {
                            updateConfirmButton(!it.isNullOrEmpty())
                        }
                    }
                    // 自动弹起键盘
                    viewBinding.etPassword.postDelayed({
                        viewBinding.etPassword.requestFocus()
                        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.showSoftInput(viewBinding.etPassword, InputMethodManager.SHOW_IMPLICIT)
                    }, 200)
                }
            }
            // Both listeners pass verifyMethod as it was read at creation time.
            viewBinding.tvForgetPassword.setOnClickListener { onForgetPasswordClick(verifyMethod, it) }
            viewBinding.tvConfirm.setOnClickListener { onConfirmClick(verifyMethod, it) }
            ExpungeUserAuthPresenter.trackMessage("page_view", verifyMethod)
        }
        // LiveData result of an SMS-code check: true opens the confirm dialog; false or null shows
        // the wrong-code toast.
        expungeUserVm.getExpungeResultLiveData().observe(this) {
            dismissLoading()
            if (it == true) {
                showExpungeConfirmDialog()
            } else {
                Toast.makeText(this, R.string.incorrect_verification_code, Toast.LENGTH_SHORT).show()
            }
        }
        // These observers are registered for every identity type, including WeChat.
        expungeUserVm.getExpungeResultWithMessage().observe(this) { message ->
            ExpungeResultHandler(this)(message)
        }
        // A null value is passed on as false, the same as a failed send.
        expungeUserVm.getVerifyCodeSentLiveData().observe(this) {
            SmsSentHandler(this)(it == true)
        }
    }

    /**
     * Shows loading and requests a code. Whatever resets loading and starts the countdown reacts
     * to the verify-code-sent LiveData, not to this method.
     */
    private fun onCodeClick(it: View) {
        showLoading(false)
        expungeUserVm.requestVerifyCode()
        ExpungeUserAuthPresenter.trackMessage("code_click", 1)
    }

    /**
     * 处理 点击确认按钮的不同逻辑
     */
    private fun onConfirmClick(verifyMethod: Int, it: View) {
        // Reads the identity type again rather than using the verifyMethod parameter. A type of 3
        // matches neither branch, so the click does nothing.
        val identityType = expungeUserVm.getIdentityType()
        ExpungeUserAuthPresenter.trackMessage("confirm_click", identityType)
        val isPhoneVerify = identityType == 1
        val isEmailVerify = identityType == 2
        when {
            isPhoneVerify -> {
                // The input is trimmed before checking, so whitespace-only input counts as empty
                // and gets the blank-captcha toast.
                val verifyCode = viewBinding.etVerifyCode.text.toString().trim()
                if (verifyCode.isEmpty()) {
                    // 输入框没有验证码
                    Toast.makeText(this, R.string.blank_captcha, Toast.LENGTH_SHORT).show()
                } else {
                    showLoading(false)
                    expungeUserVm.expungeUserVerifyCode(verifyCode)
                }
            }

            isEmailVerify -> {
                val password = viewBinding.etPassword.text.toString().trim()
                if (password.isEmpty()) {
                    Toast.makeText(this, R.string.password_required, Toast.LENGTH_SHORT).show()
                } else if (DisplayUtils.validatePassword(password, password) != DisplayUtils.ValidationResult.VALID) {
                    Toast.makeText(this, R.string.expunge_user_invalid_password, Toast.LENGTH_SHORT).show()
                } else {
                    showLoading(false)
                    expungeUserVm.expungeUserVerifyPassword(password)
                }
            }
        }
    }

    /**
     * The reset result comes back through handleResetPasswordResult, which dismisses this loading
     * indicator.
     */
    private fun onForgetPasswordClick(verifyMethod: Int, it: View) {
        showLoading(false)
        resetPswVm.requestPasswordReset()
        ExpungeUserAuthPresenter.trackMessage("forget_password_click", verifyMethod)
    }

    /**
     * Loading is dismissed once the two-factor fragment is shown, because that step now waits for
     * user input.
     */
    override fun onShowTwoFactorFragment() {
        dismissLoading()
    }

    @Suppress("EmptyFunctionBlock")
    override fun initUI(savedInstanceState: Bundle?) = Unit

    /**
     * Records a failure for type 3 and shows an alert. A null message falls back to the generic
     * WeChat failure title, and the alert's OK button then finishes the activity.
     */
    private fun handleWechatAuthFailure(errorMessage: String? = null) {
        ExpungeUserAuthPresenter.trackMessage("failed_action", 3)
        if (errorMessage?.isNotEmpty() == true) {
            AppLogger.i { "wechat auth fail for $errorMessage" }
        }
        dismissLoading()
        showAlert(errorMessage ?: getString(R.string.wechat_auth_fail_title))
    }

    override fun onWechatCodeReturned(code: String?) {
        AppLogger.i { "onWechatCodeReturned hasCode=${!code.isNullOrEmpty()}" }
        // runCatching is inline, so the return below exits onWechatCodeReturned itself. Exceptions
        // thrown while the verify call is being made are logged and reported as a WeChat failure.
        runCatching {
            if (code.isNullOrEmpty()) {
                handleWechatAuthFailure(null)
                return
            }
            showLoading(false)
            // The callback methods decide the outcome: a non-empty authToken goes on to the view
            // model, while an unbound account, an error or a missing token each show the failure
            // alert.
            wechatApi.verifyAuthCode(object : WechatAuthCallback {
                override fun getContext(): Context = this@VerifyExpungeUserActivity

                override fun onSuccess(result: JSONObject) {
                    // With no content object or no authToken, token is null or empty and is
                    // treated as a failure.
                    val content = result.optJSONObject("content")
                    val token = content?.optString("authToken")
                    if (token.isNullOrEmpty()) {
                        AppLogger.e { "onWechatCodeReturned authToken is null" }
                        handleWechatAuthFailure()
                    } else {
                        expungeUserVm.expungeUserVerifyWechat(token)
                        ExpungeUserAuthPresenter.trackMessage("success_action", 3)
                    }
                }

                override fun onUnbound() {
                    AppLogger.e { "onWechatCodeReturned onWechatNotBinded" }
                    handleWechatAuthFailure()
                }

                override fun onError(errMsg: String) {
                    handleWechatAuthFailure(errMsg)
                }
            }, code)
        }.exceptionOrNull()?.let { e ->
            AppLogger.e(e) { "onWechatCodeReturned error" }
            handleWechatAuthFailure(null)
        }
    }

    /**
     * Records a view of the pop-up before showing it. Confirm starts the expunge, and cancel ends
     * the screen only on the WeChat path.
     */
    @SuppressLint("InflateParams")
    private fun showExpungeConfirmDialog() {
        ExpungeUserAuthPresenter.trackPopUp("view", expungeUserVm.getIdentityType())
        ConfirmExpungeUserDialog(this, {
            // 确定按钮
            showLoading(false)
            expungeUserVm.expungeUser()
        }, {
            // 取消按钮
            finishVerifyWithReason("cancel expunge user")
        }).show()
    }

    private fun finishVerifyWithReason(reason: String) {
        // 微信登录进入该界面，取消则退出验证界面
        if (expungeUserVm.getIdentityType() == 3) {
            // Only WeChat verification exits here. For phone and email the screen stays open, so
            // the user can retry after an alert or a cancelled confirmation.
            AppLogger.i { "exit verify expunge activity: $reason" }
            finish()
        }
    }

    /**
     * Keeps the enabled state and the dimming in step: 1.0 alpha when enabled, 0.3 when disabled.
     */
    private fun updateConfirmButton(enabled: Boolean) {
        viewBinding.tvConfirm.apply {
            isEnabled = enabled
            alpha = if (enabled) 1.0f else 0.3f
        }
    }

    internal fun startCountDown() {
        // A second call while a countdown is running returns at once, so timers never overlap.
        if (countDownTimer != null) {
            return
        }
        viewBinding.tvCodeButton.isEnabled = false
        viewBinding.tvCodeButton.text = "60s"
        // Runs for 60 seconds, ticking every second, and then re-enables the button with its
        // original label.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                countDownTimer = null
                viewBinding.tvCodeButton.isEnabled = true
                viewBinding.tvCodeButton.text = getString(R.string.send_verification_code)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, so 59,400 ms remaining shows as "59s".
                viewBinding.tvCodeButton.text = "${millisUntilFinished / 1000}s"
            }
        }.also { timer ->
            timer.start()
        }
    }

    /**
     * The receiver must be unregistered and the timer cancelled here, so neither touches this
     * activity's views after destruction.
     */
    override fun onDestroy() {
        WechatLoginHelper.expungeUserFlow = false
        unregisterReceiver(expungeReceiver)
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    /**
     * Cannot be dismissed by tapping outside, so the user must press OK, which may finish the
     * activity on the WeChat path.
     */
    internal fun showAlert(errorMsg: String) {
        alert {
            message = errorMsg
            isCancelable = false
            positiveButton(R.string.ok) {
                finishVerifyWithReason("auth result msg=$errorMsg")
            }
        }.show()
    }
}
