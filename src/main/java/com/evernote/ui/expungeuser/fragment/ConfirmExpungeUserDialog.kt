/*
 * A plain dialog asking the user to confirm or go back, with secondaryText wired to confirm
 * through ExpungeClickListener code 0 and primaryText wired to back; both paths track a pop-up
 * event and dismiss the dialog.
 */
package com.evernote.ui.expungeuser.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.evernote.ui.expungeuser.presenter.ExpungeUserAuthPresenter
import com.obnevio.R
import com.obnevio.databinding.DialogConfirmExpungeUserBinding

class ConfirmExpungeUserDialog(
    context: Context?,
    private val confirmCallback: () -> Unit,
    private val backCallback: () -> Unit
) : Dialog(context, R.style.CalendarViewTypeSwitcherDialog) {
    /**
     * Inflated on first access, which is the setContentView call in onCreate.
     */
    private val binding: DialogConfirmExpungeUserBinding by lazy(LazyThreadSafetyMode.NONE) {
        DialogConfirmExpungeUserBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.primaryText.setOnClickListener { onBackClick(it) }
        binding.secondaryText.setOnClickListener(ExpungeClickListener(this, 0))
    }

    /**
     * Tracks and runs the callback before dismissing, whereas onBackClick dismisses first and runs
     * its callback last.
     */
    fun onConfirmClick(v: View?) {
        ExpungeUserAuthPresenter.trackPopUp("confirm_click", null)
        confirmCallback.invoke()
        dismiss()
    }

    fun onBackClick(v: View?) {
        dismiss()
        ExpungeUserAuthPresenter.trackPopUp("back_click", null)
        backCallback.invoke()
    }
}
