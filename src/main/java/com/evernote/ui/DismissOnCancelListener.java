/*
 * Cancel listener that explicitly dismisses the cancelled dialog.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class DismissOnCancelListener implements DialogInterface.OnCancelListener
{
    @Override
    public void onCancel(DialogInterface dialog)
    {
        dialog.dismiss();
    }
}
