/*
 * Turns off a notebook's private lock once the user enters its password. The close_pl_style extra
 * chooses between closePrivateLock (DEFAULT_STYLE) and cancelNoteBookLock with the
 * notebook_guid_key guid (style 1); it also sets the title and the top tip. onOkClicked runs from
 * the title's OK button and from the field reaching 8 characters, shows the progress dialog, and
 * starts the request. handleCloseState, fed by stateLiveData, removes that dialog and then
 * finishes the page, shows a prompt, or opens a result dialog.
 */
package com.obnevio.privatelock.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.evernote.util.DialogFactory
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.base.BaseActivity
import com.obnevio.privatelock.viewmodel.CloseNoteBookLockViewModel
import com.obnevio.privatelock.viewmodel.UpdatePasswordResult
import com.obnevio.privatelock.widget.LockPwdEditText
import com.obnevio.privatelock.widget.LockTitle
import com.obnevio.task.calendar.day.processor.createLoadingDialog

// 给笔记本关锁-输入密码以关闭
class CloseNoteBookLockActivity : BaseActivity(), LockTitle.LockTitleCallback {

    /**
     * Starts at DEFAULT_STYLE and is overwritten from the intent in onCreate. onOkClicked and
     * handleCloseState both read it.
     */
    private var closeLockStyle = DEFAULT_STYLE

    private var noteBookGuid = ""
    private val viewModel: CloseNoteBookLockViewModel by viewModels()

    companion object {
        //  如扩展关闭锁的场景，在这里增加style 继续在viewModel里处理不同的情况，返回此页观察数据进行处理
        const val DEFAULT_STYLE = 0 //关闭笔记本锁时的默认Style，无锁笔记本的关闭

        // 进度对话框id
        private const val PROGRESS_DIALOG_ID = 7204

        // A null state, or one not listed here, falls into the empty else, so only the dialog
        // removal happens. SUCCESS toasts and finishes under DEFAULT_STYLE; under any other style
        // it opens a dialog with finishPageOnClick true. ALREADY_CLOSED also passes true,
        // NETWORK_ERROR passes false, and ERROR and PASSWORD_ERROR only show inline prompt text.
        internal fun handleCloseState(
            activity: CloseNoteBookLockActivity,
            change: UpdatePasswordResult?
        ) {
            activity.betterRemoveDialog(PROGRESS_DIALOG_ID)
            when (change) {
                UpdatePasswordResult.SUCCESS -> {
                    activity.findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.GONE
                    if (activity.closeLockStyle == DEFAULT_STYLE) {
                        ToastUtils.show(R.string.private_lock_notebook_privacy_lock_is_off)
                        activity.finish()
                    } else {
                        activity.showResultDialog(R.string.private_lock_notebook_lock_is_cancel, true)
                    }
                }
                UpdatePasswordResult.ERROR -> {
                    activity.findViewById<TextView>(R.id.tv_pwd_prompt).setText(R.string.private_lock_network_error)
                    activity.findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.VISIBLE
                }
                UpdatePasswordResult.PASSWORD_ERROR -> {
                    activity.findViewById<TextView>(R.id.tv_pwd_prompt).setText(R.string.private_lock_close_lock_pwd_error)
                    activity.findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.VISIBLE
                }
                UpdatePasswordResult.ALREADY_CLOSED -> {
                    activity.showResultDialog(R.string.private_lock_close_lock_already_closed, true)
                }
                UpdatePasswordResult.NETWORK_ERROR -> {
                    activity.showResultDialog(R.string.private_lock_network_error, false)
                }
                else -> { }
            }
        }
    }

    /**
     * Passes finishPageOnClick and this activity to CloseNoteBookDialogClickListener, which
     * handles the OK press.
     */
    private fun showResultDialog(resId: Int, finishPageOnClick: Boolean) {
        DialogFactory.createPaddedDialogBuilder(this)!!
            .setMessage(resId)
            .setPositiveButton(R.string.private_lock_network_error_dialog_ok, CloseNoteBookDialogClickListener(finishPageOnClick, this))
            .create()
            .show()
    }

    /**
     * Uses its own id, 7204, unlike the add page's 7203, and builds the same loading dialog.
     */
    override fun buildDialog(id: Int): Dialog? {
        return if (id == PROGRESS_DIALOG_ID) {
            createLoadingDialog(this)
        } else {
            super.buildDialog(id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_close_notebook_private_lock)
        setStatusBarWhite()
        this.closeLockStyle = intent.getIntExtra("close_pl_style", DEFAULT_STYLE)
        this.noteBookGuid = intent.getStringExtra("notebook_guid_key") ?: ""
        // Any edit hides the last error. A wrong password shows the PASSWORD_ERROR text, which
        // disappears at the next keystroke; at 8 characters the request is sent again.
        findViewById<LockPwdEditText>(R.id.lpet_first_pwd).setTextChangeCallback { text ->
            findViewById<TextView>(R.id.tv_pwd_prompt).visibility = View.GONE
            if (text.length == 8) {
                this.onOkClicked()
            }
        }
        // Opens PLForgetPasswordActivity without finishing this page, so the user comes back here
        // afterwards.
        findViewById<ConstraintLayout>(R.id.cl_for_forget_pwd).setOnClickListener {
            // 跳转到重置密码
            PLForgetPasswordActivity.start(it.context)
        }
        findViewById<LockTitle>(R.id.lock_title_close).setLockTitleCallback(this)
        // DEFAULT_STYLE gets the close wording and every other style gets the cancel wording,
        // matching the branches in onOkClicked.
        if (this.closeLockStyle == DEFAULT_STYLE) {
            findViewById<TextView>(R.id.tv_lock_top_tips).text = getString(R.string.private_lock_close_lock_top_tips)
            findViewById<LockTitle>(R.id.lock_title_close).setTitle(getString(R.string.private_lock_close_notebook_privacy_lock))
        } else {
            findViewById<TextView>(R.id.tv_lock_top_tips).text = getString(R.string.private_lock_cancel_lock_top_tips)
            findViewById<LockTitle>(R.id.lock_title_close).setTitle(getString(R.string.private_lock_cancel_notebook_privacy_lock))
        }
        viewModel.stateLiveData.observe(this, Observer { change ->
            handleCloseState(this, change)
        })
    }

    /**
     * Styles other than 0 and 1 do nothing, not even show the dialog. The OK path checks no
     * length, so a password shorter than 8 characters can be sent.
     */
    override fun onOkClicked() {
        when (this.closeLockStyle) {
            DEFAULT_STYLE -> {
                betterShowDialog(PROGRESS_DIALOG_ID)
                viewModel.closePrivateLock(findViewById<LockPwdEditText>(R.id.lpet_first_pwd).getPwdText())
            }
            1 -> {
                betterShowDialog(PROGRESS_DIALOG_ID)
                viewModel.cancelNoteBookLock(findViewById<LockPwdEditText>(R.id.lpet_first_pwd).getPwdText(), noteBookGuid)
            }
            else -> { }
        }
    }

    override fun onBackClicked() {
        this.finish()
    }
}

