// Stand-in for anko-commons' alert dialogs (org.jetbrains.anko.alert, AlertBuilder, okButton, cancelButton): builds an
// android.app.AlertDialog from what the init block sets.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View

interface AlertBuilder<out D : DialogInterface> {
    var titleResource: Int
    var message: CharSequence
    var messageResource: Int
    var customTitle: View
    var customView: View
    var isCancelable: Boolean

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun show(): D
}

fun AlertBuilder<*>.okButton(handler: (dialog: DialogInterface) -> Unit) =
    positiveButton(android.R.string.ok, handler)

fun AlertBuilder<*>.cancelButton(handler: (dialog: DialogInterface) -> Unit) =
    negativeButton(android.R.string.cancel, handler)

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply { init() }

/** The AlertBuilder behind [alert]: each property writes through to an AlertDialog.Builder. */
class AndroidAlertBuilder(ctx: Context) : AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)

    private fun unreadable(name: String): Nothing = throw UnsupportedOperationException("$name is write-only")

    override var titleResource: Int
        get() = unreadable("titleResource")
        set(value) { builder.setTitle(value) }
    override var message: CharSequence
        get() = unreadable("message")
        set(value) { builder.setMessage(value) }
    override var messageResource: Int
        get() = unreadable("messageResource")
        set(value) { builder.setMessage(value) }
    override var customTitle: View
        get() = unreadable("customTitle")
        set(value) { builder.setCustomTitle(value) }
    override var customView: View
        get() = unreadable("customView")
        set(value) { builder.setView(value) }
    override var isCancelable: Boolean
        get() = unreadable("isCancelable")
        set(value) { builder.setCancelable(value) }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun show(): AlertDialog = builder.show()
}
