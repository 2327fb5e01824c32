/*
 * Shows a progress dialog that the user can't dismiss with back or outside taps while a
 * LeaveWorkspacePresenter leaves the workspace named in the arguments, then reports the outcome to
 * the target fragment. The cancel button feeds a CancelEvent through uiEvents to the presenter.
 * Between onStart and onStop the fragment watches the presenter's states on the main thread. It
 * toggles the cancel button until a state carries a result, then forwards that result and
 * dismisses itself.
 */
package com.evernote.ui.workspace.leave

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import io.reactivex.rxkotlin.plusAssign
import com.evernote.client.Account2
import com.evernote.ui.ObservableDialogFragment
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.R
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class LeaveWorkspaceDialogFragment : ObservableDialogFragment<LeaveWorkspaceState, LeaveWorkspaceEvent, LeaveWorkspacePresenter, LeaveWorkspaceView>(), LeaveWorkspaceView {

    private lateinit var guid: String
    private lateinit var account: Account2
    private lateinit var startDisposable: CompositeDisposable

    /**
     * A publish relay, so a cancel tap made while nothing subscribes to uiEvents is dropped.
     */
    private val resultRelay: PublishRelay<LeaveWorkspaceEvent> = PublishRelay.create()

    /**
     * Reads the lateinit guid and account, so onCreate must have filled them before this runs.
     */
    override fun createPresenter(): LeaveWorkspacePresenter = let {
        LeaveWorkspacePresenter(
            guid = guid,
            account = account,
            syncEventSender = AccountUtils.syncEventSender(),
            availability = com.evernote.ui.helper.DisplayUtils(requireContext())
        )
    }

    override fun uiEvents(): Observable<LeaveWorkspaceEvent> = resultRelay

    override fun onCreate(savedInstanceState: Bundle?) {
        arguments!!.let {
            guid = it.getString("EXTRA_GUID")!!
            account = AccountUtils.accountManager().getAccountFromBundle(arguments)!!
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back and outside taps don't close the dialog, so cancelling only goes through the
        // negative button.
        isCancelable = false

        val progressBar = ProgressBar(
                context,
                null,
                android.R.attr.progressBarStyle
        ).apply { isIndeterminate = true }

        return AlertDialog.Builder(context)
                .setTitle(R.string.leaving_space)
                .setView(progressBar)
                .setNegativeButton(android.R.string.cancel, this::onCancelClicked)
                .setCancelable(isCancelable)
                .create()
    }

    override fun onStart() {
        super.onStart()

        // A fresh container is made on each start, because the one disposed in onStop would
        // dispose anything added later.
        startDisposable = CompositeDisposable()

        val alertDialog = dialog as AlertDialog

        val stateObservable = (presenter as LeaveWorkspacePresenter)
                .resultStates()
                .observeOn(AndroidSchedulers.mainThread())

        startDisposable += stateObservable.subscribe {
            if (it.result != null) {
                // Result code sent to the target fragment
                val mapped = when (it.result) {
                    LeaveWorkspaceResult.SUCCESS -> 1
                    LeaveWorkspaceResult.FAILURE -> -1
                    LeaveWorkspaceResult.CANCELED -> 2
                    // No network is reported with the same code as a cancel, 2, after a toast is
                    // shown.
                    LeaveWorkspaceResult.NO_NETWORK -> {
                        // Show a Toast
                        ToastUtils.show(R.string.network_is_unreachable, 1, 0)
                        2
                    }
                }

                // The outcome travels in EXTRA_RESULT while the result code is always RESULT_OK,
                // and a target fragment must be set or this throws.
                targetFragment!!.onActivityResult(
                        targetRequestCode,
                        Activity.RESULT_OK,
                        Intent().putExtra("EXTRA_RESULT", mapped)
                )
                dismissAllowingStateLoss()

            } else {
                // States without a result only toggle cancel: the presenter starts cancelable and
                // turns cancel off once the first sync succeeds.
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled = it.cancelable
            }
        }
    }

    override fun onStop() {
        startDisposable.dispose()
        super.onStop()
    }

    private fun onCancelClicked(dialog: DialogInterface, which: Int) {
        resultRelay.accept(LeaveWorkspaceEvent.CancelEvent)
    }
}
