/*
 * Builds, shows and returns an alert dialog with the given title, message and buttons. The dialog
 * cannot be closed by an outside touch or by the back key, so the user closes it through its
 * buttons.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public final class DialogFactory {

    public static Dialog createDialog(
            Context activity,
            String title,
            String msg,
            String negativeBt,
            DialogInterface.OnClickListener onNegativeBtListener,
            String positiveBt,
            DialogInterface.OnClickListener onPositiveBtListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A button is added only when its label is non-empty; if both labels are empty the dialog
        // has no button at all.
        if (!TextUtils.isEmpty(positiveBt)) {
            builder.setPositiveButton(positiveBt, onPositiveBtListener);
        }
        if (!TextUtils.isEmpty(negativeBt)) {
            builder.setNegativeButton(negativeBt, onNegativeBtListener);
        }

        builder.setTitle(title);
        builder.setMessage(msg);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new app.dialog.BackKeyListener());
        try {
            // Errors from show are swallowed and the dialog is still returned, possibly not shown.
            dialog.show();
        } catch (Throwable e) {
        }
        return dialog;
    }


}
