/*
 * Component contract: the builder takes the activity, build() creates the component, and inject
 * fills that activity's fields.
 */
package com.evernote.android.ce.formdialogrequest

interface FormDialogRequestComponent {
    interface ComponentBuilder {
        fun setActivity(activity: FormDialogRequestActivity): ComponentBuilder
        fun build(): FormDialogRequestComponent
    }

    fun inject(activity: FormDialogRequestActivity)
}
