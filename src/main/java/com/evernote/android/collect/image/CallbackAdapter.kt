/*
 * Lets one object serve as five unrelated callback interfaces. Each override casts app to the
 * single type that callback needs and passes its arguments along. A caller must therefore build it
 * with an app matching the interface it will be used as. Calling any other callback on the same
 * instance throws ClassCastException at the cast.
 */
package com.evernote.android.collect.image

import android.database.Cursor
import app.sync.NoteLockManager
import app.sync.SyncResult2
import com.evernote.database.dao.WorkspaceDao
import com.evernote.paymentNew.MultiTabPaymentActivity
import com.evernote.ui.note.CeNoteFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import io.reactivex.functions.BiConsumer
import com.koushikdutta.async.future.FutureCallback as CompletionCallback
import ph.ErrorReporter
import query.Converter

// Each callback method forwards to [app], cast to the type that callback expects.
class CallbackAdapter(val app: Any?) : BiConsumer<Any?, Any?>, Converter<Any>,
        CompletionCallback<Any?>, TabLayoutMediator.TabConfigurationStrategy,
        NoteLockManager.LockCallback {
    /**
     * app must be a two-argument function, and its return value is discarded.
     */
    override fun accept(t1: Any?, t2: Any?) {
        (app as (Any?, Any?) -> Any?).invoke(t1, t2)
    }

    override fun convert(p0: Cursor?): Any {
        // A null cursor throws here.
        return (app as WorkspaceDao).readWorkspaceRowWithNoteCount(p0!!)
    }

    override fun onCompleted(p0: Exception?, p1: Any?) {
        (app as ErrorReporter).report(p0, p1)
    }

    override fun onConfigureTab(p0: TabLayout.Tab, p1: Int) {
        // Tab p0 and position p1 are passed through unchanged to the static helper.
        MultiTabPaymentActivity.setTabTitle(app as MultiTabPaymentActivity, p0, p1)
    }

    /**
     * The sync result p0 is never read; only the success notification is sent.
     */
    override fun onResult(p0: SyncResult2?) {
        val cb = app as CeNoteFragment.SuccessCallback
        cb.onSuccess()
    }
}
