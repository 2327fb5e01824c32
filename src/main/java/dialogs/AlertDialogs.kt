package dialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import dialog.DialogHost

/**
 * The confirm dialog of dialog.AlertDialogs for callers that may have no host screen.
 */
object AlertDialogs {

    /**
     * The two-button dialog of dialog.AlertDialogs.create; when a [host] is given, cancelling the
     * dialog closes it, as in dialog.AlertDialogs.createConfirmDialog.
     */
    @JvmStatic
    fun buildConfirmDialog(activity: Activity, title: String?, message: String?, positiveText: String?, negativeText: String?,
                           host: DialogHost?, positiveAction: Runnable?, negativeAction: Runnable?): AlertDialog {
        if (host != null) {
            return dialog.AlertDialogs.createConfirmDialog(activity, title, message, positiveText, negativeText,
                host, positiveAction, negativeAction)
        }
        return dialog.AlertDialogs.create(activity, title, message, positiveText, negativeText, positiveAction, negativeAction)
    }
}
