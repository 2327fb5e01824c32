/*
 * Lets the user enter a verification code sent to the phone bound to the account, and on success
 * passes that code to the host activity's reset-password screen. The fragment stays registered on
 * the default event bus from onCreate to onDestroy and receives countdown events that switch
 * between the resend link and a countdown label. Clicks go to the view model: resend asks for a
 * new code, and next submits the entered code and shows loading dialog 7201. The verifyResult
 * observer removes that dialog, then either moves on to the reset screen or shows an error that
 * stays until the code text changes.
 */
package com.obnevio.privatelock.ui.fragment

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.evernote.ui.EvernoteFragment
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.privatelock.PrivateLockManager
import com.obnevio.privatelock.bean.RxEventCountBean
import com.obnevio.privatelock.ui.activity.PLForgetPasswordActivity
import com.obnevio.privatelock.viewmodel.PLForgetPasswordViewModel
import com.obnevio.privatelock.viewmodel.VerifyCodeResult
import com.obnevio.privatelock.widget.LockPwdEditText
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.rxbus.RxBusThreadMode
import com.obnevio.rxbus.RxBus as RxEventBus

class PLForgetPwdFragment : EvernoteFragment() {
    /**
     * Scoped to this fragment by viewModels(), so verifyCode and the verifyResult observer below
     * use the same instance.
     */
    private val viewModel: PLForgetPasswordViewModel by viewModels()

    /**
     * Only id 7201, with an attached activity, gets the indeterminate progress dialog; every other
     * case falls back to the base class. The back key can cancel it, but touching outside cannot.
     */
    override fun buildDialog(dialogId: Int): Dialog = if (mActivity == null || dialogId != 7201) {
        super.buildDialog(dialogId)
    } else {
        ProgressDialog(mActivity).apply {
            setMessage(getString(R.string.private_lock_loading))
            isIndeterminate = true
            setCancelable(true)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun getDialogId(): Int {
        // The same 7201 is passed to betterShowDialog and betterRemoveDialog in this fragment.
        return 7201
    }

    @RxBusSubscribe(threadMode = RxBusThreadMode.MAIN)
    @Keep
    fun countText(event: RxEventCountBean) {
        // On timeout the resend link comes back and the countdown hides. Otherwise the link hides
        // and the count is formatted into the label, so a count of 42 is passed to the string as
        // "42".
        if (event.isTimeout) {
            requireView().findViewById<AppCompatTextView>(R.id.get_verification_code).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.count_text).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.get_verification_code).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.count_text).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.count_text).text = getString(R.string.private_lock_forget_password_verify_count_text, event.count.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister call in onDestroy, so countdown events reach this fragment
        // for its whole lifetime.
        RxEventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.frag_pl_forget_password, container, false)

    override fun onDestroy() {
        super.onDestroy()
        RxEventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewModelProvider(mActivity).get(PLForgetPasswordViewModel::class.java)

        // The numeric keyboard is set on the EditText inside the custom widget. setRawInputType
        // applies the same class without replacing the field's key listener.
        requireView().findViewById<LockPwdEditText>(R.id.verification_code_edit).findViewById<EditText>(R.id.et_lock_pwd_edittext).let {
            (it as EditText).inputType = InputType.TYPE_CLASS_NUMBER
            it.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        }
        // Shows the bound phone number in the notice; a null number is formatted as an empty
        // string.
        requireView().findViewById<AppCompatTextView>(R.id.tips).text =
            getString(R.string.private_lock_forget_password_notice, AccountUtils.accountManager().getAccount().info().getPhoneNumber() ?: "")

        requireView().findViewById<AppCompatImageView>(R.id.back).setOnClickListener {
            finishActivity()
        }

        requireView().findViewById<AppCompatTextView>(R.id.next_step).setOnClickListener {
            // The dialog opens after the request starts, and the verifyResult observer closes it
            // whatever the outcome.
            viewModel.verifyCode(requireView().findViewById<LockPwdEditText>(R.id.verification_code_edit).getPwdText())
            betterShowDialog(7201)
        }

        requireView().findViewById<AppCompatTextView>(R.id.get_verification_code).setOnClickListener {
            viewModel.sendVerificationCodeToBindPhone()
        }
        // Tied to viewLifecycleOwner, so results only reach a live view. Every branch first
        // removes dialog 7201.
        viewModel.verifyResult.observe(viewLifecycleOwner) {
            betterRemoveDialog(7201)
            when (it) {
                VerifyCodeResult.SUCCESS -> {
                    // The countdown stops and the same code text goes to the activity's reset
                    // screen. The host must be a PLForgetPasswordActivity for the cast to succeed.
                    // The error label and the resend/countdown pair are then reset.
                    PrivateLockManager.stopCountdown()
                    (mActivity as PLForgetPasswordActivity).showResetPwdFragment(requireView().findViewById<LockPwdEditText>(R.id.verification_code_edit).getPwdText())
                    requireView().findViewById<AppCompatTextView>(R.id.verification_code_error).visibility = View.INVISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.verification_code_error).text = ""

                    requireView().findViewById<AppCompatTextView>(R.id.get_verification_code).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.count_text).visibility = View.GONE

                }
                // ERROR, NETWORK_ERROR and TIME_OUT all show the error label, each with its own
                // message.
                VerifyCodeResult.ERROR -> {
                    requireView().findViewById<AppCompatTextView>(R.id.verification_code_error).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.verification_code_error).text = getString(R.string.private_lock_forget_password_verify_code_error)
                }
                VerifyCodeResult.NETWORK_ERROR -> {
                    requireView().findViewById<AppCompatTextView>(R.id.verification_code_error).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.verification_code_error).text = getString(R.string.private_lock_forget_password_verify_network_error)
                }
                VerifyCodeResult.TIME_OUT -> {
                    requireView().findViewById<AppCompatTextView>(R.id.verification_code_error).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.verification_code_error).text = getString(R.string.private_lock_forget_password_verify_time_out)
                }
            }
        }
        // Any edit hides the old error. The callback's boolean decides whether next is enabled.
        requireView().findViewById<LockPwdEditText>(R.id.verification_code_edit).setTextChangeCallBack {
            requireView().findViewById<AppCompatTextView>(R.id.verification_code_error).visibility = View.INVISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.verification_code_error).text = ""
            requireView().findViewById<AppCompatTextView>(R.id.next_step).isEnabled = it
        }
    }

    override fun getFragmentName(): String {
        return TAG
    }

    companion object {
        private const val TAG = "PLForgetPwdFragment"

        /** The back button's click: leaves the screen, as its own listener does. */
        @JvmStatic
        fun onBackClicked(fragment: PLForgetPwdFragment, v: View) = fragment.finishActivity()

        /** What the next_step button's own listener does: submits the code, then shows the loading dialog. */
        @JvmStatic
        fun onNextClicked(fragment: PLForgetPwdFragment, v: View) {
            // Repeats the next_step listener: it submits the code, then shows dialog 7201.
            fragment.viewModel.verifyCode(fragment.requireView().findViewById<LockPwdEditText>(R.id.verification_code_edit).getPwdText())
            fragment.betterShowDialog(7201)
        }

        /** What the get_verification_code button's own listener does. */
        @JvmStatic
        fun onResendClicked(fragment: PLForgetPwdFragment, v: View) {
            fragment.viewModel.sendVerificationCodeToBindPhone()
        }
    }
}
