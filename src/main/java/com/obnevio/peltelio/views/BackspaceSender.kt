/*
 * Sends one Delete key press and release through Instrumentation when run for the LaTeX dialog;
 * the helper argument is never read.
 */
package com.obnevio.peltelio.views

import android.app.Instrumentation
import android.view.KeyEvent
import org.jetbrains.anko.AnkoAsyncContext

object BackspaceSender : (AnkoAsyncContext<InsertLatexDialog>) -> Unit {
    override fun invoke(
            helper: AnkoAsyncContext<InsertLatexDialog>
    ) {
        Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DEL)
    }
}
