/*
 * Runs a two-step phone binding form: the user enters a mobile number, requests an SMS code, then
 * submits number and code together. The send-code click checks the number locally, disables the
 * send button and asks the shared view model to check registration; a check result of 200 makes it
 * request the SMS, and a true SMS status starts a 60-second countdown on the send button. The bind
 * button is enabled only while the number has at least 11 characters and the code is non-blank.
 * Every view access goes through the nullable binding, so callbacks that arrive after the view is
 * destroyed do nothing.
 */
package com.obnevio.ai.preview.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.util.KeyboardUtils
import com.obnevio.R
import com.obnevio.ai.preview.AITrackHelper
import com.obnevio.ai.preview.vm.StartAiPreviewViewModel
import com.obnevio.databinding.LayoutGuideMobileBindAiPreviewBinding
import app.component.ComponentResolver
import logging3.Timber as AppLogger

class BindMobileAIPreviewGuideFragment : Fragment() {
    private val logTag = "BindMobileAIPreviewGuideFragment"

    /**
     * Set in onCreateView and cleared in onDestroyView; all reads use safe calls, so timer ticks
     * and late callbacks without a view are no-ops.
     */
    var binding: LayoutGuideMobileBindAiPreviewBinding? = null
        private set
    /**
     * Scoped to the host activity, so its state and LiveData outlive this fragment's view and are
     * shared with whatever else the activity hosts.
     */
    private val viewModel by activityViewModels<StartAiPreviewViewModel>()
    /**
     * Resolved from the fragment's component on first use, which is the first countdown tick.
     */
    private val pluralsLazy = lazy {
        ComponentResolver.getFromFragment(this, PluralFormatterProvider::class.java).getFormatter()
    }

    /**
     * Both watchers only recompute the bind button state after each edit; the other two callbacks
     * are empty.
     */
    private val mobileWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) {
            updateSubmitButton()
        }
    }

    private val codeWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) {
            updateSubmitButton()
        }
    }

    /**
     * One listener serves both fields and branches on the action id, not on which view fired.
     */
    private val editorActionListener = TextView.OnEditorActionListener { view, actionId, event ->
        onEditorAction(view, actionId, event)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, as a fragment view must be; the fragment manager adds the
        // returned root.
        val binding = LayoutGuideMobileBindAiPreviewBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.tvBindMobile?.setOnClickListener(::onBindClick)
        binding.etInputMobile?.apply {
            // NEXT on the number field and DONE on the code field pick the two branches of
            // onEditorAction.
            imeOptions = EditorInfo.IME_ACTION_NEXT
            setOnEditorActionListener(editorActionListener)
            addTextChangedListener(mobileWatcher)
        }
        binding.etInputSmsCode?.apply {
            imeOptions = EditorInfo.IME_ACTION_DONE
            setOnEditorActionListener(editorActionListener)
            addTextChangedListener(codeWatcher)
        }
        binding.tvStateSend?.setOnClickListener(::onSendCodeClick)
        // Posted so the keyboard request runs after the view is attached to the window.
        binding.etInputMobile?.post(::focusMobileInput)

        // Observers are tied to the view lifecycle, so they stop at onDestroyView together with
        // the binding.
        with(viewModel) {
            checkResult.observe(viewLifecycleOwner, ::onCheckRegistrationStatus)
            bindResult.observe(viewLifecycleOwner, ::onBindResultChanged)
            errorCode.observe(viewLifecycleOwner, ::onBindErrorCode)
            applyResult.observe(viewLifecycleOwner, ::onApplyRegistrationChanged)
            bindSuccess.observe(viewLifecycleOwner, ::onSmsStatusChanged)
            loading.observe(viewLifecycleOwner, ::onLoadingChanged)
            message.observe(viewLifecycleOwner, ::onErrorMessageChanged)
        }
        // Sent each time the view is created, including after returning from the back stack.
        AITrackHelper.trackRegistrationPopup("page_shown_3")
        return this.binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled only here, so between onDestroyView and onDestroy its ticks find
        // a null binding and change nothing.
        countDownTimer.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * For 200 the trimmed number is sent for an SMS and the labelled return skips re-enabling the
     * send button, which then stays disabled until the SMS status or countdown end enables it;
     * 400, 409 and every other status, null included, show an error and re-enable the button.
     */
    private fun onCheckRegistrationStatus(status: Int?) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "AI_PREVIEW: $logTag initObserver mCheckRegistrationStatus status=$status")
        }
        run sendOtp@{
            when (status) {
                200 -> binding?.etInputMobile?.text?.toString()?.trim()?.apply {
                    viewModel.requestSmsVerifyCode(this)
                    return@sendOtp
                }
                400 -> {
                    showError(getString(R.string.txt_tip_error_invalid_mobile))
                }
                409 -> {
                    showError(getString(R.string.txt_tip_error_mobile_registed))
                }
                else -> {
                    showError(getString(R.string.txt_tip_error_universal))
                }
            }
            binding?.tvStateSend?.isEnabled = true
        }
    }

    /**
     * Example: a 10-character number disables the button whatever the code holds; an 11-character
     * number with code "1" enables it. Disabled state is shown by alpha 0.3.
     */
    private fun updateSubmitButton() {
        val mobile = binding?.etInputMobile?.text?.toString()?.trim()
        if (mobile.isNullOrBlank() || mobile.length < 11) {
            binding?.tvBindMobile?.apply {
                alpha = 0.3f
                isEnabled = false
            }
            return
        }
        val code = binding?.etInputSmsCode?.text?.toString()?.trim()
        binding?.tvBindMobile?.apply {
            if (code.isNullOrBlank()) {
                alpha = 0.3f
                isEnabled = false
            } else {
                alpha = 1f
                isEnabled = true
            }
        }
    }

    internal fun focusMobileInput() {
        showKeyboard(binding?.etInputMobile)
    }

    private fun focusCodeInput() {
        showKeyboard(binding?.etInputSmsCode)
    }

    private fun onLoadingChanged(loading: Boolean) {
        if (loading) {
            binding?.layoutProgress?.visibility = View.VISIBLE
        } else {
            binding?.layoutProgress?.visibility = View.GONE
        }
    }

    /**
     * Only true hides the keyboard; false and null are just logged.
     */
    private fun onBindResultChanged(status: Boolean?) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "AI_PREVIEW: $logTag initObserver mBindMobileResultStatus status=$status")
        }
        if (status == true) {
            hideKeyboard(binding?.etInputSmsCode)
        }
    }

    /**
     * Unknown or null codes get the universal message; clearing the code field afterwards fires
     * codeWatcher and so disables the bind button.
     */
    internal fun onBindErrorCode(code: String?) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "AI_PREVIEW: $logTag initObserver mBindMobileErrCodeData code=$code")
        }
        when (code) {
            "phone.number.bind.invalid.otp" -> {
                showError(getString(R.string.txt_tip_error_wrong_sms_code))
            }
            "phone.number.bind.error.used" -> {
                showError(getString(R.string.txt_tip_error_mobile_registed))
            }
            else -> {
                showError(getString(R.string.txt_tip_error_universal))
            }
        }
        binding?.etInputSmsCode?.setText("")
    }

    /**
     * Only 0 counts as success; null and any other value show the universal error.
     */
    private fun onApplyRegistrationChanged(status: Int?) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "AI_PREVIEW: $logTag initObserver mApplyForRegistrationStatus status=$status")
        }
        if (status == 0) {
            viewModel.goLastState()
        } else {
            showError(getString(R.string.txt_tip_error_universal))
        }
    }

    /**
     * True starts the countdown and moves focus to the code field; false re-enables the send
     * button; null only logs.
     */
    internal fun onSmsStatusChanged(status: Boolean?) {
        if (AppLogger.isLoggable(4, null)) {
            AppLogger.log(4, null, null, "AI_PREVIEW: $logTag initObserver mGetSMSVerifyCodeStatus status=$status")
        }
        if (status == true) {
            if (AppLogger.isLoggable(4, null)) {
                AppLogger.log(4, null, null, "AI_PREVIEW: $logTag startCountDown")
            }
            countDownTimer.start()
            binding?.etInputSmsCode?.post(::focusCodeInput)
        } else if (status == false) {
            val sendCode = binding?.tvStateSend
            sendCode?.isEnabled = true
        }
    }

    /**
     * Null messages are ignored, so the error line keeps its current text.
     */
    private fun onErrorMessageChanged(msg: String?) {
        msg?.let { showError(msg) }
    }

    /**
     * Once shown, the error line is hidden again only by a send-code click that passes every local
     * check.
     */
    private fun showError(msg: String) {
        binding?.tvTipError?.apply {
            visibility = View.VISIBLE
            text = msg
        }
    }

    /**
     * Checks run in order: empty, shorter than 11 characters, then exactly 11 digits starting 170
     * or 171. Example: "17012345678" fails the third check, while a 12-character number passes the
     * length check and goes on.
     */
    internal fun onSendCodeClick(view: View) {
        val mobile = binding?.etInputMobile?.text?.toString()?.trim()
        when {
            TextUtils.isEmpty(mobile) -> {
                showError(resources.getString(R.string.txt_tip_input_mobile))
            }
            mobile?.length ?: 0 < 11 -> {
                showError(resources.getString(R.string.txt_tip_error_invalid_mobile))
            }
            // numbers in the 170/171 ranges are rejected as virtual carrier numbers
            TextUtils.isEmpty(mobile) || mobile?.matches(Regex("^(17[01])\\d{8}$")) == true -> {
                showError(resources.getString(R.string.txt_tip_invaild_phone_virtual))
            }
            else -> {
                // view is the clicked send button; it stays disabled until the registration check
                // or SMS status turns it back on.
                view.isEnabled = false
                binding?.tvTipError?.visibility = View.GONE
                mobile?.let {
                    viewModel.checkMobileRegistration(it)
                }
            }
        }
    }

    /**
     * Counts 60 s in 1 s steps; the send button was disabled by the click and is re-enabled only
     * in onFinish.
     */
    private val countDownTimer = object : CountDownTimer(60_000, 1_000) {
        override fun onFinish() {
            binding?.tvStateSend?.let {
                it.isEnabled = true
                it.setText(R.string.txt_request_verification_code)
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors, e.g. 59_400 ms left gives "59" as the N argument.
            val second = "${millisUntilFinished / 1_000}"
            binding?.tvStateSend?.text = plurals.format(R.string.format_tip_resend,
                    "N", second)
        }
    }

    /**
     * Property initialisers run in declaration order at construction, but pluralsLazy defers the
     * lookup until this getter is first read.
     */
    val plurals: PluralFormatter get() = pluralsLazy.value

    /**
     * A null field skips the keyboard call; only the log line runs.
     */
    private fun showKeyboard(editText: EditText?) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "AI_PREVIEW: $logTag showKeyBoard")
        }
        editText.apply {
            this?.let { KeyboardUtils.showKeyboard(it.context, it) }
        }
    }

    private fun hideKeyboard(editText: EditText?) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "AI_PREVIEW: $logTag hideKeyBoard")
        }
        editText.apply {
            // Uses the field's window token, so a field not attached to a window has no token to
            // hide with.
            this?.let { KeyboardUtils.hideKeyboard(it.context, it.windowToken, 0) }
        }
    }

    /**
     * The tracking event is sent even when submitPhoneBinding returns early on an empty field.
     */
    internal fun onBindClick(view: View) {
        submitPhoneBinding()
        AITrackHelper.trackRegistrationPopup("click_bind_phone_number")
    }

    /**
     * Always returns true, consuming every action, so the default NEXT move to the code field does
     * not happen; NEXT instead hides the keyboard and clears focus. The cast holds because the
     * listener is set only on the two EditText fields.
     */
    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_NEXT -> {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "AI_PREVIEW: $logTag IME_ACTION_NEXT")
                }
                hideKeyboard(view as EditText)
                view.clearFocus()
            }
            EditorInfo.IME_ACTION_DONE -> {
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "AI_PREVIEW: $logTag IME_ACTION_DONE")
                }
                submitPhoneBinding()
            }
        }
        return true
    }

    /**
     * Unlike the bind button state, this checks only for emptiness, so IME DONE reaches the view
     * model without the 11-character rule.
     */
    private fun submitPhoneBinding() {
        val mobile = binding?.etInputMobile?.text?.toString()?.trim()
        if (mobile.isNullOrEmpty()) {
            return
        }
        val code = binding?.etInputSmsCode?.text?.toString()?.trim()
        if (code.isNullOrEmpty()) {
            return
        }
        viewModel.requestBindMobile(mobile, code)
        hideKeyboard(binding?.etInputSmsCode)
        binding?.etInputSmsCode?.clearFocus()
    }

    /**
     * Static wrappers let callers outside the class drive the private handlers with an explicit
     * fragment instance.
     */
    companion object {
        /** An error message for the error line, as the fragment's own observer shows it (null shows nothing). */
        @JvmStatic
        fun onErrorMessageChanged(fragment: BindMobileAIPreviewGuideFragment, msg: String?) = fragment.onErrorMessageChanged(msg)

        /** Puts the focus and the keyboard on the code field, as the field's posted task does. */
        @JvmStatic
        fun focusCode(fragment: BindMobileAIPreviewGuideFragment) = fragment.focusCodeInput()

        /** The registration check result, as the fragment's own observer handles it. */
        @JvmStatic
        fun onCheckRegistrationStatus(fragment: BindMobileAIPreviewGuideFragment, status: Int?) = fragment.onCheckRegistrationStatus(status)

        /** The loading state, as the fragment's own observer shows it (null changes nothing). */
        @JvmStatic
        fun onLoadingChanged(fragment: BindMobileAIPreviewGuideFragment, loading: Boolean?) {
            if (loading != null) fragment.onLoadingChanged(loading)
        }

        /** The apply-for-registration result, as the fragment's own observer handles it. */
        @JvmStatic
        fun onApplyRegistrationChanged(fragment: BindMobileAIPreviewGuideFragment, status: Int?) = fragment.onApplyRegistrationChanged(status)

        /** An editor action of the mobile or code field, as the fields' own listener handles it. */
        @JvmStatic
        fun handleEditorAction(fragment: BindMobileAIPreviewGuideFragment, view: TextView, actionId: Int, event: KeyEvent?) =
            fragment.onEditorAction(view, actionId, event)
    }
}
