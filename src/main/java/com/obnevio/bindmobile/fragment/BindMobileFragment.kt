/*
 * Runs a mobile-number binding flow that works either as a dialog or as a full screen, depending
 * on isDialogMode. The send-code click checks the number and asks the view model whether it is
 * registered. A 200 answer leads to an SMS code request, and a sent code starts a 60-second resend
 * countdown. The bind click, which is enabled only once both fields hold text, submits the number
 * and code, and success hands the number to callback and closes. Click listeners and LiveData
 * observers drive all of this, and the companion functions repeat the same handlers. isDialogMode
 * and callback must be set before onCreateView reads them.
 */
package com.obnevio.bindmobile.fragment

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.ui.long_image.StateChangeObserver
import com.obnevio.R
import com.obnevio.bindmobile.databinding.LayoutFragmentMobileBindBinding
import com.obnevio.bindmobile.vm.BindMobileViewModel
import app.component.ComponentResolver
import app.ui2.KeyboardHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import network.RemoteApi

/**
 * 绑定手机
 *
 */
class BindMobileFragment : DialogFragment() {

    /**
     * Maps the registration-check status to the next step. A 200 with a non-null number requests
     * the SMS code and returns early, so the send button stays disabled until the SMS status or
     * the countdown enables it again. For example, 409 shows the "registered" message, and 500
     * shows the universal one. A null status only logs.
     */
    private fun onRegistrationStatus(status: Int?) {
        if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "Mobile_Bind: $logTag initObserver mCheckRegistrationStatus status=$status")
        when (status) {
            200 -> {
                val mobile = binding?.mETMobile?.text?.toString()?.trim()
                if (mobile != null) {
                    activity?.let {
                        viewModel.requestSMSVerifyCode(it, mobile)
                    }
                    return
                }
            }
            400 -> {
                showError(
                    getString(R.string.txt_tip_error_invalid_mobile)
                )
            }
            409 -> {
                showError(
                    getString(R.string.txt_tip_error_mobile_registed)
                )
            }
            else -> {
                if (status == null) {
                    if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "Mobile_Bind: $logTag initObserver mCheckRegistrationStatus do nothing")
                } else {
                    showError(
                        getString(R.string.txt_tip_error_universal)
                    )
                }
            }
        }
        // Reached on every path except 200 with a number, including a 200 whose number is null, so
        // the user can tap send again.
        binding?.mTVSendCode?.isEnabled = true
    }

    private fun onBindSuccess(status: Boolean?) {
        if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "Mobile_Bind: $logTag initObserver mBindMobileResultStatus status=$status")

        // account falls back to "" when the binding is gone. In dialog mode the fragment dismisses
        // itself, otherwise the host activity finishes. The keyboard is hidden after that close
        // has been requested.
        if (status == true) {
            val account = binding?.mETMobile?.text?.toString()?.trim()
            callback?.removeAccount(
                account.orEmpty()
            );

            if (isDialogMode) dismiss()
            else activity?.finish()
        }

        // 成功
        if (status == true
        ) {
            // 隐藏键盘
            this.hideKeyboard(binding?.mETVerifyCode);
        }
    }

    /**
     * Shows or hides the mFLLoading overlay; every non-true value hides it.
     */
    private fun onLoading(value: Boolean) {
        if (value) {
            binding?.mFLLoading?.visibility = View.VISIBLE;

        } else {
            binding?.mFLLoading?.visibility = View.GONE;
        }
    }

    /** The SMS code was sent (true: the countdown starts and the code field takes the keyboard) or not (false: send again). */
    internal fun onSmsSentStatusChanged(status: Boolean?) {
        if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "Mobile_Bind: $logTag initObserver mGetSMSVerifyCodeStatus status=$status")
        // The send button was disabled by the click and stays disabled while the countdown runs;
        // onFinish enables it. The keyboard request is posted so it runs after the field's pending
        // layout work. A null status changes nothing.
        if (status == true) {
            if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "Mobile_Bind: $logTag startCountDown")
            countDownTimer.start();
            binding?.mETVerifyCode?.post {
                showKeyboard(binding?.mETVerifyCode)
            }
        }else if (status == false){
            binding?.mTVSendCode?.isEnabled = true;
        }
    }

    /** A bind error code: the matching message shows and the code field clears. */
    internal fun onErrorCodeChanged(code: String?) {
        if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "Mobile_Bind: $logTag initObserver mBindMobileErrCodeData code=$code")
        // Both a missing value and an invalid OTP show the wrong-code message. Any other code, and
        // null, show the universal message.
        if (code != null) {
            when (code) {
                "phone.number.bind.error.used" -> {
                    showError(
                        getString(R.string.txt_tip_error_mobile_registed)
                    )
                }
                "validation.required.valueNotPresent",
                "phone.number.bind.invalid.otp" -> {
                    showError(
                        getString(R.string.txt_tip_error_wrong_sms_code)
                    )

                }
                else -> {
                    showError(
                        getString(R.string.txt_tip_error_universal)
                    )
                }
            }
        } else {
            showError(
                getString(R.string.txt_tip_error_universal)
            )
        }
        // Runs for every code. The cleared field fires codeTextWatcher, which disables the bind
        // button again.
        binding?.mETVerifyCode?.setText("");
    }

    /**
     * Static entry points that take the fragment explicitly. Because they live inside the class,
     * they can reach its private handlers and fields.
     */
    companion object {
        const val defaultFlag: Int = 0

        /** The bind button's click, also reached through the click dispatchers. */
        fun onBindClick(target: BindMobileFragment, view: View?): Unit = with(target) {
            // callback gets event 5 even when submitBind returned early because a field was empty.
            submitBind()
            callback?.dispatchEvent(5)
        }

        /** The registration check status, as the fragment's own observer handles it. */
        @JvmStatic
        fun onRegistrationStatusChanged(fragment: BindMobileFragment, status: Int?) = fragment.onRegistrationStatus(status)

        /** The bind result, as the fragment's own observer handles it. */
        @JvmStatic
        fun onBindResultChanged(fragment: BindMobileFragment, status: Boolean?) = fragment.onBindSuccess(status)

        /** A message resource for the error line under the fields (null shows nothing). */
        @JvmStatic
        fun onErrorResourceChanged(fragment: BindMobileFragment, resId: Int?) {
            // Same outcome as the fragment's own toastResId observer.
            if (resId != null) fragment.showError(fragment.resources.getString(resId))
        }

        /** The loading state, as the fragment's own observer shows it (null changes nothing). */
        @JvmStatic
        fun onLoadingChanged(fragment: BindMobileFragment, loading: Boolean?) {
            if (loading != null) fragment.onLoading(loading)
        }

        /** Posted once the view is laid out: the mobile field takes the focus and the keyboard shows. */
        @JvmStatic
        fun handlePostedRun(fragment: BindMobileFragment) {
            // Same step as the post queued on mETMobile in onCreateView.
            fragment.showKeyboard(fragment.binding?.mETMobile)
        }

        /** What the mIVClose button's own listener does: a dialog dismisses itself, a screen finishes. */
        @JvmStatic
        fun onCloseClick(fragment: BindMobileFragment, v: View) {
            if (fragment.isDialogMode) {
                fragment.dismiss()
            } else {
                fragment.activity?.finish()
            }
        }

        /** What the mIVDialogClose button's own listener does: hands the user on to sign-in. */
        @JvmStatic
        fun onHelpClick(fragment: BindMobileFragment, v: View) {
            // requireActivity throws IllegalStateException if the fragment is not attached when
            // this runs.
            fragment.callback?.startLogin(fragment.requireActivity())
        }

        /** What the mTVSendCode button's own listener does: checks the number, then asks whether it is registered. */
        @JvmStatic
        fun onSendCodeClick(fragment: BindMobileFragment, v: View) {
            val mobile = fragment.binding?.mETMobile?.text?.toString()?.trim()
            // TextUtils.isEmpty is true for null, so the !! below cannot meet a null number.
            if (TextUtils.isEmpty(mobile)) {
                fragment.showError(fragment.resources.getString(R.string.txt_tip_input_mobile))
                return
            }
            if (mobile!!.length < 11) {
                fragment.showError(fragment.resources.getString(R.string.txt_tip_error_invalid_mobile))
                return
            }
            // The pattern matches exactly 11 digits starting with 170 or 171. "17012345678" is
            // rejected here. "17212345678" passes, and so does the 12-digit "170123456789",
            // because the pattern demands exactly eleven digits.
            if (Regex("^(17[01])\\d{8}$").matches(mobile)) {
                fragment.showError(fragment.resources.getString(R.string.txt_tip_invaild_phone_virtual))
                return
            }
            // Disabling the button blocks repeat checks. onRegistrationStatus enables it again
            // unless the status is 200.
            v.isEnabled = false
            fragment.binding?.mTVErrorTip?.visibility = View.GONE
            fragment.activity?.let { fragment.viewModel.checkMobileRegistration(it, mobile) }
        }
    }

    private val logTag: String = "BindMobileFragment"

    private val viewModel: BindMobileViewModel by viewModels()

    /**
     * The formatter is resolved through ComponentResolver on the first read of pluralsService and
     * reused after that.
     */
    private val pluralsProvider = lazy {
        ComponentResolver.getFromFragment(this, PluralFormatterProvider::class.java).getFormatter()
    }

    val pluralsService: PluralFormatter
        get() = pluralsProvider.value

    /**
     * Assigned in onCreateView. Every access goes through ?., so calls made before inflation do
     * nothing.
     */
    var binding: LayoutFragmentMobileBindBinding? = null
        private set

    /**
     * Chooses close behaviour, the dialog close icon, the background and the window styling in
     * onStart. onCreateView reads it, so it must be set before the view is created.
     */
    var isDialogMode: Boolean = false

    /**
     * Copied into viewModel.api in onCreateView. Setting it later leaves the view model with the
     * old value.
     */
    var callback: RemoteApi? = null

    /**
     * Returns the default DialogFragment dialog unchanged; styling happens in onStart.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayoutFragmentMobileBindBinding.inflate(inflater, container, false)
        // Routes through the companion's onBindClick, so the inline path and the static path
        // behave the same.
        binding?.mTVBindMobileBind?.setOnClickListener { onBindClick(this, it) }

        binding?.mIVClose?.setOnClickListener {
            if (isDialogMode) {
                dismiss()
            } else {
                activity?.finish()
            }
        }

        // The 300 ms delayed focus runs in the fragment's lifecycleScope. It is separate from the
        // keyboard post further down.
        binding?.mETMobile?.let { editText ->
            editText.imeOptions = EditorInfo.IME_ACTION_NEXT
            editText.setOnEditorActionListener(editorActionListener)
            editText.addTextChangedListener(phoneTextWatcher)
            lifecycleScope.launch {
                delay(300)
                editText.requestFocus()
            }
        }
        binding?.mETVerifyCode?.let { editText ->
            editText.imeOptions = EditorInfo.IME_ACTION_DONE
            editText.setOnEditorActionListener(editorActionListener)
            editText.addTextChangedListener(codeTextWatcher)
        }

        // Applies the same checks, in the same order, as the companion's onSendCodeClick.
        binding?.mTVSendCode?.setOnClickListener {
            val mobile = binding?.mETMobile?.text?.toString()?.trim()

            // 手机不为空 && 大于11位， 发送获取验证码 url
            if (TextUtils.isEmpty(mobile)) {
                showError(
                    resources.getString(R.string.txt_tip_input_mobile)
                );
                return@setOnClickListener;
            }

            if (mobile!!.length < 11) {
                showError(
                    resources.getString(R.string.txt_tip_error_invalid_mobile)
                );
                return@setOnClickListener;
            }
            val pattern = Regex("^(17[01])\\d{8}$")

            if (TextUtils.isEmpty(mobile) || pattern.matches(mobile)
            ) {
                showError(
                    resources.getString(R.string.txt_tip_invaild_phone_virtual)
                );
                return@setOnClickListener;
            }
            it.isEnabled = false;

            binding?.mTVErrorTip?.visibility = View.GONE
            activity?.let {
                viewModel.checkMobileRegistration(
                    it,
                    mobile
                );
            }

        }

        // Posted so the keyboard is requested once the field is attached and laid out.
        binding?.mETMobile?.post {
            showKeyboard(binding?.mETMobile)
        }

        binding?.mIVDialogClose?.setOnClickListener {
            callback?.startLogin(requireActivity())

        }

        // Set before the observers are registered, so every request the view model makes on a
        // click uses this callback.
        viewModel.api = callback
        viewModel.registrationStatus.observe(viewLifecycleOwner) { onRegistrationStatus(it) }

        viewModel.smsSent.observe(viewLifecycleOwner) { status -> onSmsSentStatusChanged(status) }
        viewModel.errorCode.observe(viewLifecycleOwner) { code -> onErrorCodeChanged(code) }
        viewModel.smsCode.observe(viewLifecycleOwner, StateChangeObserver(this, 2))

        viewModel.bindSuccess.observe(viewLifecycleOwner) { onBindSuccess(it) }
        // Each non-null resource id is shown as text in the error line; a null id is ignored.
        viewModel.toastResId.observe(viewLifecycleOwner) { resId ->
            if (resId != null) {
                val value = resources.getString(resId)
                showError(value)
            }
        }
        viewModel.loading.observe(viewLifecycleOwner) { onLoading(it) }
        viewModel.toastResId.observe(viewLifecycleOwner) { resId ->
            if (resId != null) {
                showError(resources.getString(resId))
            }
        }

        // callback receives event 4 each time the view is created.
        callback?.dispatchEvent(4)
        var view = binding?.root
        // Only dialog mode shows the sign-in button and swaps the root background.
        if (isDialogMode) {
            binding?.mIVDialogClose?.visibility = View.VISIBLE;
            binding?.root?.setBackgroundResource(R.drawable.pdf_ai_bg_trial)

        }
        return view
    }

    /**
     * Only the number's trimmed length is checked here, not the virtual-prefix pattern. For
     * example, "1381234567" (10 characters) keeps the button at alpha 0.3 and disabled. Eleven
     * characters with an empty code also keep it disabled. Eleven characters with code "1234" set
     * alpha 1.0 and enable it.
     */
    private fun updateSubmitState() {
        val opEnableHEX = binding?.mETMobile?.text?.toString()?.trim();

        if (opEnableHEX == null || opEnableHEX.length < 11) {
            binding?.mTVBindMobileBind?.setAlpha(0.3f);
            binding?.mTVBindMobileBind?.setEnabled(false);
        } else {
            val bindCode: String? = binding?.mETVerifyCode?.text?.toString()?.trim();
            val mTVBindMobileBind = binding?.mTVBindMobileBind ?: return
            if (TextUtils.isEmpty(bindCode)) {
                mTVBindMobileBind.setAlpha(0.3f);
                mTVBindMobileBind.setEnabled(false);
            } else {
                mTVBindMobileBind.setAlpha(1.0f);
                mTVBindMobileBind.setEnabled(true);
            }

        }
    }

    /**
     * Makes the error line visible and replaces its text. Nothing in this class hides it again
     * except the send-code click.
     */
    private fun showError(
        content: String
    ) {
        val errorView = binding?.mTVErrorTip
        errorView?.visibility = View.VISIBLE
        errorView?.text = content
    }

    /**
     * Returns silently if either field is empty or the binding is gone. Number length is not
     * checked here, so the IME Done action can submit a short number.
     */
    private fun submitBind() {
        val account = binding?.mETMobile?.text?.toString()?.trim() ?: return
        if (account.isEmpty()) return

        val code = binding?.mETVerifyCode?.text?.toString()?.trim() ?: return
        if (code.isEmpty()) return

        activity?.let {
            viewModel.requestBindMobile(it, account, code)
        }
        hideKeyboard(binding?.mETVerifyCode)
        binding?.mETVerifyCode?.clearFocus()
    }

    /**
     * Recomputes the bind button state after every edit of the number.
     */
    private val phoneTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // do nothing
        }

        override fun afterTextChanged(s: Editable?) {
            updateSubmitState()
        }
    }

    /**
     * Same recomputation for the code field; setText("") in onErrorCodeChanged triggers it too.
     */
    private val codeTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // do nothing
        }

        override fun afterTextChanged(s: Editable?) {
            updateSubmitState()
        }
    }

    /**
     * Next hides the keyboard and clears focus instead of moving to the code field. Done submits.
     * The listener returns true, so every action, including unhandled ones, is consumed. The cast
     * holds because it is attached only to the two EditTexts.
     */
    private val editorActionListener = TextView.OnEditorActionListener { v, actionId, event ->
        when (actionId) {
            EditorInfo.IME_ACTION_NEXT -> {
                if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "Mobile_Bind: $logTag IME_ACTION_NEXT")
                hideKeyboard(v as EditText)
                v.clearFocus()
            }

            EditorInfo.IME_ACTION_DONE -> {
                if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "Mobile_Bind: $logTag IME_ACTION_DONE")
                submitBind()
            }

            else -> {
            }
        }
        true
    }

    /**
     * Cancelling stops further onTick and onFinish callbacks after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer.cancel()
    }

    /**
     * Runs 60,000 ms in 1,000 ms steps. Integer division truncates the seconds, so 59,500 ms left
     * shows "59". Updates are posted to the button to run on its UI queue.
     */
    private val countDownTimer = object : CountDownTimer(1000 * 60, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            val remainingTime = (millisUntilFinished / 1000).toString()
            binding?.mTVSendCode?.post {
                binding?.mTVSendCode?.text = String.format(getString(R.string.txt_common_resend), remainingTime)
            }
        }

        // Enables the button and restores its label so a new code can be requested.
        override fun onFinish() {
            binding?.mTVSendCode?.post {
                binding?.mTVSendCode?.isEnabled = true
                binding?.mTVSendCode?.text = getString(R.string.get_verification_code)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Dialog mode gets a transparent window background, no dimming and a width from
        // R.dimen.d_330. Touching outside or pressing back cancels it.
        if (isDialogMode) {
            dialog?.let {
                it.setCanceledOnTouchOutside(true)
                it.setCancelable(true)
                it.window?.setBackgroundDrawable(
                    ColorDrawable(
                        0
                    )
                )
                val layoutParams: WindowManager.LayoutParams? =
                    it.window?.attributes
                layoutParams?.dimAmount = 0.0f
                layoutParams?.width = resources.getDimensionPixelOffset(R.dimen.d_330)
                it.window?.attributes = layoutParams
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    /**
     * Does nothing when the field is null.
     */
    private fun hideKeyboard(edit: EditText?) {
        if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "Mobile_Bind: $logTag hideKeyBoard")
        if (edit == null) return
        KeyboardHelper.hideKeyboard(edit.context, edit)
    }

    /**
     * Does nothing when the field is null; otherwise KeyboardHelper is asked to show the keyboard
     * for that field.
     */
    private fun showKeyboard(edit: EditText?) {
        if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "Mobile_Bind: $logTag showKeyBoard")
        if (edit == null) return
        KeyboardHelper.showKeyboard(edit.context, edit)
    }

}
