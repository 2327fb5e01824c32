/*
 * Shows a centered dialog whose content depends on whether the user is already subscribed to
 * notifications. When subscribed, it reports success with a title and a single acknowledge button
 * that runs onPositiveAction before closing. Otherwise it asks for notification permission, with a
 * settings button that runs onNegativeAction and a cancel button that only closes. Tapping outside
 * closes it without running either action.
 */
package com.obnevio.noteReview.ui

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import com.obnevio.R
import com.obnevio.databinding.DialogNoteReviewNotificationDialogBinding

class NotificationSettingDialog(
    private val ctx: Context,
    private val subscribed: Boolean,
    private val onNegativeAction: () -> Unit,
    private val onPositiveAction: () -> Unit
) : AlertDialog(ctx, R.style.public_notebook_dialog_style) {
    private lateinit var binding: DialogNoteReviewNotificationDialogBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.inflate(LayoutInflater.from(context),R.layout.dialog_note_review_notification_dialog,null,false)
        setContentView(binding.root)
        window?.attributes?.width = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes?.gravity = Gravity.CENTER
        setCanceledOnTouchOutside(true)

        var contentText = ""
        var negativeButtonText = ""
        // Each branch sets alignment, strings and visibility together, and the settings button
        // gets its listener only in the unsubscribed branch, where it is shown.
        if (subscribed) {
            binding.contentText.gravity = Gravity.CENTER
            contentText = ctx.resources.getString(R.string.note_review_notification_sub_success)
            negativeButtonText = ctx.resources.getString(R.string.review_i_know)
            binding.titleText.visibility = View.VISIBLE
            binding.verticalDividingLine.visibility = View.GONE
            binding.goSettingButton.visibility = View.GONE
        } else {
            binding.contentText.gravity = Gravity.START
            contentText = ctx.resources.getString(R.string.note_review_grant_notification_permission)
            negativeButtonText = ctx.resources.getString(R.string.schedule_cancel)
            binding.goSettingButton.setOnClickListener(this::onPermissionClicked)
            binding.titleText.visibility = View.GONE
            binding.goSettingButton.visibility = View.VISIBLE
        }

        binding.contentText.text = contentText
        binding.cancelButton.text = negativeButtonText
        binding.cancelButton.setOnClickListener(this::onCloseClicked)
    }

    /**
     * Both modes use this on the cancel button, but the positive action runs only when subscribed,
     * so cancelling the permission prompt just dismisses.
     */
    fun onCloseClicked(view:View) {
        if (subscribed) {
            onPositiveAction()
        }

        dismiss()
    }

    /**
     * Runs the caller's action first and then closes the dialog.
     */
    fun onPermissionClicked(view:View) {
        onNegativeAction()
        dismiss()
    }

}
