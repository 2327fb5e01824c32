/*
 * Collects a new private-lock password twice and submits it together with the verification code
 * stored in the fragment arguments under "KEY_VERIFY_CODE". Each field's text-change callback
 * hides the error and reports its filled state to the view model, and submitEnabled then turns the
 * confirm button on or off. Confirm shows loading dialog 7202 and calls resetPassword. The
 * resetResult observer removes that dialog, then shows an error label or a success alert whose OK
 * button closes the activity.
 */
package com.obnevio.privatelock.ui.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import app.clicklisteners.ViewClickDispatcher
import com.evernote.ui.EvernoteFragment
import com.obnevio.R
import com.obnevio.privatelock.viewmodel.ResetPasswordResult as PLRegisterResult
import com.obnevio.privatelock.viewmodel.PLResetPasswordViewModel
import com.obnevio.privatelock.widget.LockPwdEditText

/**
 * 重置密码页
 */
class PLResetPwdFragment : EvernoteFragment() {

    override fun getFragmentName(): String = TAG

    /**
     * Fragment-scoped, so the fill states, submitEnabled and resetResult all live in one instance.
     */
    private val viewModel: PLResetPasswordViewModel by viewModels()

    override fun buildDialog(dialogId: Int): Dialog {
        // Only id 7202, with an attached activity, gets the indeterminate progress dialog; other
        // ids go to the base class. The back key can cancel it, but touching outside cannot.
        return if (mActivity == null || dialogId != 7202) {
            super.buildDialog(dialogId)
        } else {
            ProgressDialog(mActivity).apply {
                setMessage(getString(R.string.private_lock_loading))
                isIndeterminate = true
                setCancelable(true)
                setCanceledOnTouchOutside(false)
            }
        }
    }

    override fun getDialogId(): Int {
        return 7202
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.frag_pl_reset_pwd, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatImageView>(R.id.back).setOnClickListener(ViewClickDispatcher(this, 12))
        requireView().findViewById<AppCompatTextView>(R.id.confirm).setOnClickListener {
            // The dialog is shown before the call, so even a result that arrives during
            // resetPassword is removed by the observer afterwards.
            betterShowDialog(7202)
            viewModel.resetPassword(
                    requireView().findViewById<LockPwdEditText>(R.id.password_edit_1).getPwdText(),
                    requireView().findViewById<LockPwdEditText>(R.id.password_edit_2).getPwdText(),
                    arguments?.getString("KEY_VERIFY_CODE") ?: ""
            )
        }

        // The two callbacks report to separate view model setters, so submitEnabled can take both
        // fields' states into account.
        requireView().findViewById<LockPwdEditText>(R.id.password_edit_1).setTextChangeCallBack {
            requireView().findViewById<AppCompatTextView>(R.id.password_error).visibility = View.GONE
            viewModel.setNewPwdFilled(it)
        }
        requireView().findViewById<LockPwdEditText>(R.id.password_edit_2).setTextChangeCallBack {
            requireView().findViewById<AppCompatTextView>(R.id.password_error).visibility = View.GONE
            viewModel.setConfirmFilled(it)
        }

        // Every result first removes dialog 7202. INVALID, NOT_MATCH and ERROR share one message,
        // while NETWORK_ERROR reuses the forget-password screen's network string.
        viewModel.resetResult.observe(viewLifecycleOwner) {
            betterRemoveDialog(7202)
            when(it){
                PLRegisterResult.INVALID, PLRegisterResult.NOT_MATCH -> {
                    requireView().findViewById<AppCompatTextView>(R.id.password_error).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.password_error).text = getString(R.string.private_lock_register_password_error)
                }
                PLRegisterResult.NETWORK_ERROR -> {
                    requireView().findViewById<AppCompatTextView>(R.id.password_error).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.password_error).text = getString(R.string.private_lock_forget_password_verify_network_error)
                }
                PLRegisterResult.ERROR -> {
                    requireView().findViewById<AppCompatTextView>(R.id.password_error).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.password_error).text = getString(R.string.private_lock_register_password_error)
                }
                PLRegisterResult.SUCCESS ->{
                    // The screen stays open until OK is pressed; OK then dismisses the alert and
                    // finishes the host activity.
                    AlertDialog.Builder(mActivity)
                        .setMessage(R.string.private_lock_forget_password_set_new_password_success)
                        .setPositiveButton(android.R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                            finishActivity()
                        }
                        .show()
                }
            }
        }
        viewModel.submitEnabled.observe(viewLifecycleOwner){
            // Confirm's enabled state follows the view model, not the fields directly.
            requireView().findViewById<AppCompatTextView>(R.id.confirm).isEnabled = it
        }
    }


    /** Confirm of the "new password set" dialog: the dialog closes, then the screen. */
    fun onSuccessDialogConfirm(dialog: DialogInterface?, which: Int) {
        // A null dialog skips the dismiss, but the activity still finishes.
        dialog?.dismiss()
        finishActivity()
    }

    companion object {
        private const val TAG = "PLResetPwdFragment"

        /** The submit click: runs the confirm button's own listener (resets the password from both fields). */
        @JvmStatic
        fun onSubmitPasswordClicked(fragment: PLResetPwdFragment, view: View) {
            // performClick runs the confirm listener set in onViewCreated, so the fragment's view
            // must already exist.
            fragment.requireView().findViewById<View>(R.id.confirm).performClick()
        }
        const val DEFAULT_CODE = 0
    }
}
