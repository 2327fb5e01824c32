/*
 * Dagger factory that supplies the form dialog request from the activity's launch intent. Each
 * get() fetches the activity again and rereads the extra. A missing extra throws
 * IllegalArgumentException instead of yielding null.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.ce.event.FormDialogRequest

class FormDialogRequestProvider(
    private val activityProvider: javax.inject.Provider<FormDialogRequestActivity>
) : dagger.internal.Factory<FormDialogRequest> {
    override fun get(): FormDialogRequest =
        requestFromActivity(activityProvider.get())

    companion object {
        @JvmStatic
        fun requestFromActivity(activity: FormDialogRequestActivity): FormDialogRequest =
            activity.intent.getParcelableExtra<FormDialogRequest>("EXTRA_FORM_DIALOG_REQUEST")
                ?: throw IllegalArgumentException("Required value was null.")

    }
}
