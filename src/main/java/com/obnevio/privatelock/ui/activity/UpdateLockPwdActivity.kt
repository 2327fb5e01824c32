/*
 * Lets the user change the private lock password through three fields: old, new and new
 * confirmation. Each field's text-change callback enables the title's OK action only when all
 * three are non-empty. onOkClicked checks the network, then whether the two new entries match,
 * then the password rules, and shows the prompt for the first failure. When all checks pass, it
 * shows a loading dialog and asks UpdateLockPwdViewModel to update. The view model's updateResult
 * is observed into showResponse, which finishes on success or shows an error or the paywall.
 */
package com.obnevio.privatelock.ui.activity

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.android.collect.UriConverters
import com.evernote.engine.gnome.ActionClickListener2
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.DialogFactory
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.base.BaseActivity
import com.obnevio.privatelock.PrivateLockManager
import com.obnevio.privatelock.bean.PrivateLockResponse
import com.obnevio.privatelock.viewmodel.UpdateLockPwdViewModel
import com.obnevio.privatelock.widget.LockPwdEditText
import com.obnevio.privatelock.widget.LockTitle
import com.obnevio.task.calendar.day.processor.createLoadingDialog

class UpdateLockPwdActivity : BaseActivity(), LockTitle.LockTitleCallback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_private_lock_pwd)
        setStatusBarWhite()
        val editTexts = listOf<LockPwdEditText>(
            findViewById(R.id.lpet_old_pwd),
            findViewById(R.id.lpet_new_first_pwd),
            findViewById(R.id.lpet_new_confirm_pwd)
        )
        // The typed text is ignored; every change re-checks all three fields, e.g. old and new
        // filled but confirm empty keeps OK disabled.
        val checkAllFilled = { _: String ->
            val isEnable = editTexts.all {
                it.getPwdText().isNotEmpty()
            }
            findViewById<LockTitle>(R.id.lock_title_update_pwd).setStatus(isEnable)
        }
        editTexts.forEach {
            it.setTextChangeCallback(checkAllFilled)
        }
        findViewById<LockTitle>(R.id.lock_title_update_pwd).setLockTitleCallback(this)
        findViewById<ConstraintLayout>(R.id.cl_for_forget_pwd).setOnClickListener(ActionClickListener2(this, 12))
        // Observed with this activity as lifecycle owner; on failure, showResponse also removes
        // the loading dialog shown in onOkClicked.
        viewModel.updateResult.observe(this) { showResponse(this, it) }
    }

    override fun onBackClicked() {
        finish()
    }

    override fun onOkClicked() {
        // The checks run in this order and only the first failure is reported, so with no network
        // the field contents are never compared.
        if (DisplayUtils.isNetworkUnreachable(this)) {
            UriConverters.log("UpdateLockPwdActivity onRightBtnClick 没有网络")
            // 没网络，提示一下
            DialogFactory.createPaddedDialogBuilder(this)!!.setMessage(R.string.private_lock_network_error)
                .setPositiveButton(
                    R.string.private_lock_network_error_dialog_ok
                ) { dialog, _ -> dialog.dismiss() }.create().show()
        } else if (findViewById<LockPwdEditText>(R.id.lpet_new_confirm_pwd).getPwdText() != findViewById<LockPwdEditText>(R.id.lpet_new_first_pwd).getPwdText()) {
            // The confirmation differs from the first new entry, e.g. "abc1" vs "abc2": the
            // mismatch prompt is shown and nothing is sent.
            UriConverters.log("UpdateLockPwdActivity onRightBtnClick 2次输入不一致")
            findViewById<TextView>(R.id.tv_pwd_prompt).setText(R.string.private_lock_password_does_not_match)
            findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.VISIBLE
        } else if ((DisplayUtils.validatePassword(
                findViewById<LockPwdEditText>(R.id.lpet_new_first_pwd).getPwdText().trim(),
                findViewById<LockPwdEditText>(R.id.lpet_new_first_pwd).getPwdText()
            ) ?: "") != DisplayUtils.ValidationResult.VALID
        ) {
            // validatePassword gets the trimmed and the raw new password; any result other than
            // VALID, including null, shows the invalid-input prompt.
            UriConverters.log("UpdateLockPwdActivity onRightBtnClick 验证不通过")
            findViewById<TextView>(R.id.tv_pwd_prompt).setText(R.string.private_lock_password_input_invalid)
            findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.VISIBLE
        } else {
            UriConverters.log("UpdateLockPwdActivity onRightBtnClick -> updatePrivateLockPwd")
            // The dialog is built by buildDialog for DIALOG_LOADING and removed in showResponse on
            // the failure path.
            betterShowDialog(DIALOG_LOADING)
            // The old and new passwords are sent as typed, without trimming.
            viewModel.updatePrivateLockPwd(
                findViewById<LockPwdEditText>(R.id.lpet_old_pwd).getPwdText(),
                findViewById<LockPwdEditText>(R.id.lpet_new_first_pwd).getPwdText()
            )
        }

    }

    /**
     * The viewModels delegate resolves on first access, so the use in onCreate works even though
     * the declaration comes later.
     */
    private val viewModel by viewModels<UpdateLockPwdViewModel>()

    /**
     * Supplies the loading dialog for DIALOG_LOADING; any other id falls back to the base class.
     */
    override fun buildDialog(id: Int): Dialog? {
        return if (id == DIALOG_LOADING) {
            createLoadingDialog(this)
        } else {
            super.buildDialog(id)
        }
    }

    companion object {
        /**
         * A single id shared by betterShowDialog, buildDialog and betterRemoveDialog, so all three
         * refer to the same dialog.
         */
        val DIALOG_LOADING = 7205

        /**
         * The response code that selects the old-password-wrong message instead of the generic
         * network error.
         */
        private const val ERROR_CODE_63213 = 63213

        const val DEFAULT_CODE = 0

        @JvmStatic
        fun showResponse(
            activity: UpdateLockPwdActivity,
            response: PrivateLockResponse<Boolean>?
        ) {
            UriConverters.log("UpdateLockPwdActivity showResponse $response")
            // msg is -1 for success and otherwise a string resource: a null response gives the
            // network error, code 63213 gives the old-password error, and any other code or a null
            // commonResponse gives the network error.
            val msg = if (response == null) {
                R.string.private_lock_network_error
            } else if (response.isSuccess()) {
                -1
            } else {
                val errorCode = response.commonResponse?.code
                when (errorCode) {
                    ERROR_CODE_63213 -> R.string.private_lock_old_pwd_is_error
                    else -> R.string.private_lock_network_error
                }

            }
            // Success shows a toast, hides the prompt and finishes the activity.
            if (msg == -1) {
                ToastUtils.show(R.string.private_lock_reset_password_password_success_desc)
                activity.findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.GONE
                activity.finish()
            } else {
                activity.findViewById<TextView>(R.id.tv_pwd_prompt).setText(msg)
                activity.betterRemoveDialog(DIALOG_LOADING)
                // The paywall is chosen only for a non-null failed response on an account that is
                // neither premium nor pro, e.g. a free account that gets code 63213 sees the
                // paywall instead of the old-password message. A null response stays false and
                // shows the prompt.
                val shouldPay = (response?.let {
                    val info = com.evernote.util.AccountUtils.accountManager().account.info()
                    !info.isPremium && !info.isPro && !response.isSuccess()
                } ?: false)
                if (shouldPay) {
                    activity.findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.GONE
                    // The callback is null here, while PayWallActivity passes one that calls
                    // finish().
                    PrivateLockManager.showPrivacyLockPaywall(
                        activity,
                        activity.supportFragmentManager,
                        null
                    )
                } else {
                    activity.findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.VISIBLE
                }
            }
        }
    }
}
