/*
 * Keeps the first state once it asks to close, and otherwise takes the second. For example, if
 * t1.close is true, t1 is returned whatever t2 holds.
 */
package com.evernote.android.ce.formdialogrequest

object StateCombiner : io.reactivex.functions.BiFunction<FormDialogRequestState, FormDialogRequestState, FormDialogRequestState> {
    override fun apply(t1: FormDialogRequestState, t2: FormDialogRequestState): FormDialogRequestState =
        if (t1.close) t1 else t2
}
