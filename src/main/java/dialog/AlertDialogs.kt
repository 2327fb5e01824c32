package dialog

import android.app.Activity
import android.app.ProgressDialog
import androidx.appcompat.app.AlertDialog

/**
 * The app's plain two-button dialogs.
 */
object AlertDialogs {

    /**
     * A dialog with the message, a title unless empty, and a positive and a negative button; a
     * button whose text is empty is left out. A button runs its action, then the dialog closes.
     */
    @JvmStatic
    fun create(activity: Activity, title: String?, message: String?, positiveText: String?, negativeText: String?,
               positiveAction: Runnable?, negativeAction: Runnable?): AlertDialog {
        val builder = AlertDialog.Builder(activity).setMessage(message)
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        if (!positiveText.isNullOrEmpty()) {
            builder.setPositiveButton(positiveText) { _, _ -> positiveAction?.run() }
        }
        if (!negativeText.isNullOrEmpty()) {
            builder.setNegativeButton(negativeText) { _, _ -> negativeAction?.run() }
        }
        return builder.create()
    }

    /**
     * The dialog of [create] from string resources, on the [activity] that is on screen; null when
     * there is none or it is closing. A button whose resource is 0 is left out.
     */
    @JvmStatic
    fun buildForActivity(activity: Activity?, titleRes: Int, messageRes: Int, positiveRes: Int, negativeRes: Int,
                         positiveAction: Runnable?, negativeAction: Runnable?): AlertDialog? {
        if (activity == null) return null
        return buildWithTitle(activity, if (titleRes != 0) activity.getString(titleRes) else null, messageRes,
            positiveRes, negativeRes, positiveAction, negativeAction)
    }

    /**
     * As [buildForActivity], with a title already formatted (a count filled in, say).
     */
    @JvmStatic
    fun buildWithTitle(activity: Activity?, title: String?, messageRes: Int, positiveRes: Int, negativeRes: Int,
                       positiveAction: Runnable?, negativeAction: Runnable?): AlertDialog? {
        if (activity == null || activity.isFinishing) return null
        return create(activity, title, if (messageRes != 0) activity.getString(messageRes) else null,
            if (positiveRes != 0) activity.getString(positiveRes) else null,
            if (negativeRes != 0) activity.getString(negativeRes) else null, positiveAction, negativeAction)
    }

    /**
     * The dialog of [create], for a [host] screen that has nothing else to show: cancelling the
     * dialog closes the screen.
     */
    @JvmStatic
    fun createConfirmDialog(activity: Activity, title: String?, message: String?, positiveText: String?, negativeText: String?,
                            host: DialogHost, positiveAction: Runnable?, negativeAction: Runnable?): AlertDialog {
        val dialog = create(activity, title, message, positiveText, negativeText, positiveAction, negativeAction)
        dialog.setOnCancelListener { host.finish() }
        return dialog
    }

    /**
     * A spinning progress dialog with the message; cancelling it tells [callback].
     */
    @JvmStatic
    fun createLoadingDialog(activity: Activity, message: String?, callback: DialogCallback): ProgressDialog {
        val dialog = ProgressDialog(activity)
        dialog.setMessage(message)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener { callback.cancelJoin() }
        return dialog
    }
}
