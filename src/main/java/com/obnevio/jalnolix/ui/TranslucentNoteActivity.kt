/*
 * Note editor variant that shows a non-cancelable progress dialog while it waits for a
 * CreateLinkResult. The result arrives either from RxBus or from a 30-second timeout that reports
 * failure, and is then returned to the caller. onSaveFinish is the single exit: the first result
 * dismisses the dialog, sets RESULT_OK with create_linke_success and finishes.
 */
package com.obnevio.jalnolix.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import com.evernote.android.ce.javascript.bridge.ActionConsumer
import com.evernote.note.composer.NewNoteActivity
import com.obnevio.R
import com.obnevio.jalnolix.event.CreateLinkResult
import com.obnevio.rxbus.RxBusSubscribe
import io.reactivex.disposables.Disposable
import com.obnevio.rxbus.RxBus
import java.util.concurrent.TimeUnit

class TranslucentNoteActivity : NewNoteActivity() {

    private var createLinkResult: CreateLinkResult? = null

    private var progressDialog: ProgressDialog? = null

    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressDialog = ProgressDialog(this)
        progressDialog?.setMessage(getString(R.string.assocating_note))
        progressDialog?.setCancelable(false)
        progressDialog?.setCanceledOnTouchOutside(false)

        progressDialog?.show()
        // Registering lets RxBus deliver CreateLinkResult events to the annotated onSaveFinish;
        // onDestroy unregisters.
        RxBus.getDefault().register(this)
        // Timeout: one value is delayed by 30 seconds, and the consumer then reports
        // CreateLinkResult(false).
        disposable =
            io.reactivex.Observable.just(1).delay(30L, TimeUnit.SECONDS).subscribe(
                ActionConsumer(
                    { _: Any? ->
                        onSaveFinish(
                            CreateLinkResult(
                                false
                            )
                        )
                    },
                    9
                ), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    override fun onDestroy() {

        // Disposing stops a pending timeout from calling onSaveFinish after destroy.
        disposable?.dispose()

        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Keep
    @RxBusSubscribe
    fun onSaveFinish(result: CreateLinkResult) {
        // The first result wins, so a later bus event, or the timeout firing after a success, is
        // ignored.
        if (createLinkResult != null) return
        if (progressDialog != null && progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
        }
        createLinkResult = result
        val intent = Intent()
        intent.putExtra("create_linke_success", result.successful)
        // RESULT_OK is set for failures too, so callers must read the boolean extra.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
