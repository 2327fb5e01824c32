/*
 * Dialog button listener that dismisses the dialog, whichever button was pressed.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class DismissDialogClickListener2 implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int btn)
    {
        dialog.dismiss();
    }
}
