/*
 * Base for registration fragments that builds their managed dialogs by id. Id 1 gives an
 * indeterminate please-wait progress dialog. Id 2 gives a registration error alert whose HTML text
 * comes from the host's msDialogMessage.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;

import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.R;

/**
 * Common dialog functions for registration fragments
 */
abstract class RegistrationDialogFragment<T extends BetterFragmentActivity & LandingHost & ProgressDialogHost> extends BaseAuthFragment<T> {
    @Override protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1: {
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setMessage(activity.getString(R.string.please_wait));
                dialog.setIndeterminate(true);
                // With cancel disabled, the back key cannot close the progress dialog; only code
                // can remove it.
                dialog.setCancelable(false);
                return dialog;
            }
            case 2: {
                // Id 2 needs a message on the activity first; when msDialogMessage is null the
                // switch breaks and null is returned, so no alert is built.
                if (activity.msDialogMessage != null) {
                    return new AlertDialog.Builder(activity)
                        .setTitle(R.string.register_error)
                        .setMessage(Html.fromHtml(activity.msDialogMessage))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                removeDialog(2);
                                activity.msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override public void onCancel(DialogInterface dialog) {
                                removeDialog(2);
                                activity.msDialogMessage = null;
                            }
                        })
                        .create();
                }
                break;
            }
        }
        // Any id other than 1 or 2 also returns null.
        return null;
    }
}
