/*
 * Lets the user put a password on a notebook, using two password fields and a switch for face or
 * fingerprint unlock. Either field reaching 8 characters, or the title's OK button, calls
 * onInputCompleted. That method checks the network, then that the two fields match, then that the
 * password is valid, and only then asks the view model to act. The view model reports back through
 * the createResult and lockStatus LiveData observed in onCreate. addLockStyle and noteBookGuid
 * come from the intent that newIntent builds, and they decide which view-model call runs.
 */
package com.obnevio.privatelock.ui.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.evernote.android.collect.UriConverters
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.DialogFactory
import com.obnevio.R
import com.obnevio.base.BaseActivity
import com.obnevio.privatelock.bean.PrivateLockResponse
import com.obnevio.privatelock.util.BiometricVerifier
import com.obnevio.privatelock.util.isFaceFingerPrintEnabled
import com.obnevio.privatelock.util.setFaceFingerPrintStatus
import com.obnevio.privatelock.viewmodel.AddNoteBookLockViewModel
import com.obnevio.privatelock.widget.LockPwdEditText
import com.obnevio.privatelock.widget.LockTitle
import com.obnevio.task.calendar.day.processor.createLoadingDialog

//给笔记本添加密码窗口
class AddNoteBookLockActivity : BaseActivity() {

    /**
     * Obtained through viewModels(), so the same instance survives configuration changes and keeps
     * feeding the observers registered in onCreate.
     */
    private val viewModel: AddNoteBookLockViewModel by viewModels()

    /**
     * Returns the loading dialog for PROGRESS_DIALOG_ID, which is the id this class passes to
     * betterShowDialog and betterRemoveDialog. Any other id goes to the base implementation.
     */
    override fun buildDialog(id: Int): Dialog? {
        return if (id == PROGRESS_DIALOG_ID) {
            createLoadingDialog(this)
        } else {
            super.buildDialog(id)
        }
    }

    /**
     * Set from the add_pl_style extra in onCreate. 0 (DEFAULT_STYLE) creates a private lock and 1
     * calls lockNoteBook. With any other value, onInputCompleted does nothing after its checks
     * pass.
     */
    private var addLockStyle = 0

    // 笔记本guid
    private var noteBookGuid = ""

    companion object {

        // 如需添加更多类型 在此增加Style值
        private const val DEFAULT_STYLE = 0   //默认Style，给无锁笔记本添加密码

        // 进度对话框id
        private const val PROGRESS_DIALOG_ID = 7203

        //在给无锁本添加锁并创建密码时 有一个开关 是否启用生物验证
        private const val BIOMETRIC_VERIFICATION_SWITCH_ID =
            R.id.sc_biometric_verify  // 生物验证开关id
        /**
         * Always puts DEFAULT_STYLE, so intents from this factory run the create-lock flow. The
         * guid may be empty, and handleAddLockResponse treats an empty guid specially when the
         * response has code 63207.
         */
        fun newIntent(context: Context, noteBookGuid: String): Intent {
            val intent = Intent(context, AddNoteBookLockActivity::class.java)
            intent.putExtra("add_pl_style", DEFAULT_STYLE)
            intent.putExtra("add_note_guid_key", noteBookGuid)
            return intent
        }

        /**
         * Bound to the biometric row's click in onCreate. If BiometricVerifier reports nothing
         * enrolled, it shows a non-cancelable notice whose single button only dismisses it.
         * Otherwise it starts biometric verification with a callback that wraps this activity.
         */
        private fun onResetPasswordClick(activity: AddNoteBookLockActivity, v: View) {
            if (BiometricVerifier.isNoneEnrolledBiometricVerify()) {
                AlertDialog.Builder(v.context)
                    .setTitle(activity.resources.getString(R.string.private_lock_reset_password_password_notice_title))
                    .setMessage(activity.resources.getString(R.string.private_lock_verify_password_notice))
                    .setCancelable(false)
                    .setNegativeButton(
                        activity.resources.getString(R.string.private_lock_reset_password_confirm),
                        { _, _ -> }
                    )
                    .show()
            } else {
                BiometricVerifier.startVerify(activity, null, AddNoteBookVerifyCallback(AddNoteBookBiometricLambda(activity)))
            }
        }

        /**
         * Can run several times, from either field's callback or the OK button. The checks run in
         * a fixed order: network, then match, then validity. Each failure shows feedback and
         * returns before the view model is called. The OK button checks no length: with 12345678
         * in the first field and 1234567 in the confirm field, the confirm callback never fires,
         * but OK still reaches the mismatch branch.
         */
        fun onInputCompleted(activity: AddNoteBookLockActivity) {
            // 前置检测网络情况
            if (DisplayUtils.isNetworkUnreachable(activity)) {
                UriConverters.log("AddNoteBookLockActivity completedInput 没有网络")
                // The builder is forced non-null with !!, and the button's empty lambda only
                // closes the dialog.
                DialogFactory.createPaddedDialogBuilder(activity)!!
                        .setMessage(R.string.private_lock_network_error)
                        .setPositiveButton(
                                R.string.private_lock_network_error_dialog_ok) { _, _ -> }
                        .create()
                        .show()
                return
            }
            //两次密码不一致
            if (activity.findViewById<LockPwdEditText>(R.id.lpet_confirm_pwd).getPwdText() !=
                activity.findViewById<LockPwdEditText>(R.id.lpet_first_pwd).getPwdText()) {
                UriConverters.log("AddNoteBookLockActivity completedInput 2次输入的密码不一致")
                activity.findViewById<TextView>(R.id.tv_pwd_prompt).setText(R.string.private_lock_password_does_not_match)
                activity.findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.VISIBLE
                return
            }
            // The first argument is the trimmed text and the second is the raw text. These differ
            // only when there is leading or trailing whitespace, for example " 1234567" against
            // "1234567".
            val validateCode = DisplayUtils.validatePassword(
                activity.findViewById<LockPwdEditText>(R.id.lpet_first_pwd).getPwdText().trim(),
                activity.findViewById<LockPwdEditText>(R.id.lpet_first_pwd).getPwdText())
            // 密码校验不通过  提示信息
            if (validateCode != DisplayUtils.ValidationResult.VALID) {
                UriConverters.log("AddNoteBookLockActivity completedInput validateCode != PasswordValidity.VALID  校验不通过")
                activity.findViewById<TextView>(R.id.tv_pwd_prompt).setText(R.string.private_lock_password_input_invalid)
                activity.findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.VISIBLE
                return
            }
            UriConverters.log("AddNoteBookLockActivity completedInput mAddLockStyle=${activity.addLockStyle}")
            // 可根据addLockStyle 来定制化不同的流程
            when (activity.addLockStyle) {
                DEFAULT_STYLE -> {
                    // The progress dialog opens before the request. The failure path of
                    // handleAddLockResponse removes it, and on success the activity finishes
                    // instead.
                    activity.betterShowDialog(PROGRESS_DIALOG_ID)
                    activity.viewModel.createPrivateLock(activity.findViewById<LockPwdEditText>(R.id.lpet_first_pwd).getPwdText(), activity.noteBookGuid)
                }
                // The result of lockNoteBook arrives through lockStatus, not createResult, so it
                // is handled by the inline observer in onCreate.
                1 -> {
                    activity.viewModel.lockNoteBook(activity.findViewById<LockPwdEditText>(R.id.lpet_first_pwd).getPwdText(), activity.noteBookGuid)

                }
            }
        }

        /**
         * Receives createResult, and a null response counts as a failure. A success hides the
         * prompt, stores the switch state as the face/fingerprint preference, and finishes. Code
         * 63207 with an empty noteBookGuid opens a dialog instead. Every other case removes the
         * progress dialog and shows the network-error prompt.
         */
        internal fun handleAddLockResponse(
            activity: AddNoteBookLockActivity,
            privateResponse: PrivateLockResponse<Boolean>?
        ) {
            if (privateResponse != null && privateResponse.isSuccess()) {
                activity.findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.GONE
                // The preference is written only after a successful create, so turning the switch
                // on and backing out leaves the stored setting unchanged.
                setFaceFingerPrintStatus(activity.findViewById<SwitchCompat>(BIOMETRIC_VERIFICATION_SWITCH_ID).isChecked)
                activity.finish()
            } else if (privateResponse != null && privateResponse.isCode(63207)
                && activity.noteBookGuid.isEmpty()) {
                DialogFactory.createPaddedDialogBuilder(activity)!!
                    .setMessage(R.string.private_lock_add_lock_already_add)
                    .setPositiveButton(
                        R.string.private_lock_network_error_dialog_ok,
                        com.obnevio.privatelock.ui.activity.ActivityDialogClickListener(activity, 0))
                    .create()
                    .show()
            } else {
                activity.betterRemoveDialog(PROGRESS_DIALOG_ID)
                activity.findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tv_pwd_prompt).setText(R.string.private_lock_network_error)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_notebook_private_lock)
        setStatusBarWhite()
        // Missing extras fall back to DEFAULT_STYLE and an empty guid.
        this.addLockStyle = intent.getIntExtra("add_pl_style", DEFAULT_STYLE)
        this.noteBookGuid = intent.getStringExtra("add_note_guid_key") ?: ""
        // This field triggers completion on its own at 8 characters. With the confirm field still
        // empty, the user therefore sees the mismatch prompt right away.
        findViewById<LockPwdEditText>(R.id.lpet_first_pwd).setTextChangeCallback { text ->
            if (text.length == 8) {
                onInputCompleted(this)
            }
        }
        // Fires only when both fields hold exactly 8 characters.
        findViewById<LockPwdEditText>(R.id.lpet_confirm_pwd).setTextChangeCallback { text ->
            if (text.length == 8 && findViewById<LockPwdEditText>(R.id.lpet_first_pwd).getPwdText().length == 8) {
                onInputCompleted(this)
            }
        }
        findViewById<LockTitle>(R.id.lock_title_add).setLockTitleCallback(object : LockTitle.LockTitleCallback {
            override fun onOkClicked() {
                onInputCompleted(this@AddNoteBookLockActivity)
            }

            override fun onBackClicked() {
                this@AddNoteBookLockActivity.finish()
            }
        })
        // 是否支持指纹和面部识别
        findViewById<ConstraintLayout>(R.id.cl_biometric_verify).visibility = if (BiometricVerifier.isSupportFaceOrFingerPrints()) View.VISIBLE else View.GONE
        // Starts from the stored preference, so reopening the page shows the last saved choice.
        findViewById<SwitchCompat>(BIOMETRIC_VERIFICATION_SWITCH_ID).isChecked = isFaceFingerPrintEnabled()
        findViewById<TextView>(R.id.tv_biometric_verify_desc).setText(R.string.private_lock_biometric_verification_desc)
        findViewById<View>(R.id.view_biometric_verify).setOnClickListener { v ->
            onResetPasswordClick(this@AddNoteBookLockActivity, v)
        }
        viewModel.createResult.observe(this, Observer {
            handleAddLockResponse(this, it)
        })
        // true finishes the page. false or null removes the progress dialog and shows the
        // network-error prompt.
        viewModel.lockStatus.observe(this, Observer {
            if (it == true) {
                finish()
            } else {
                betterRemoveDialog(PROGRESS_DIALOG_ID)
                findViewById<TextView>(R.id.tv_pwd_prompt).setText(R.string.private_lock_network_error)
                findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.VISIBLE
            }
        })
    }

    /**
     * 设置对话框真正的按钮操作事件
     *
     */
    private inner class ActivityDialogClickListener : DialogInterface.OnClickListener {

        /**
         * Any button press closes the page.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            this@AddNoteBookLockActivity.finish()
        }
    }
}
