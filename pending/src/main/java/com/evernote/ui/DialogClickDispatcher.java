/*
 * Routes a dialog button click to one of four static handlers, choosing the handler by the type
 * code given at construction and casting the stored target to that handler's class.
 */
package com.evernote.ui;

import android.content.DialogInterface;

import com.obnevio.everheadset.ui.SoldeLioCoreActivity;
import com.obnevio.ralverix.notebook.RalveRixNotebookSelectorFragment;
import com.obnevio.task.calendar.EventAttendeeActivity;

public final class DialogClickDispatcher implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Codes 0, 1 and 2 each select one handler, and any other code, such as 3 or -1, goes to
        // EventAttendeeActivity. The target must match the class that the code selects, or the
        // cast throws ClassCastException.
        int i2 = this.type;
        if (i2 == 0) {
            NewNoteFragment.handleDialogDismiss((NewNoteFragment) this.target, dialogInterface, i);
        } else if (i2 == 1) {
            SoldeLioCoreActivity.onSysConnectTipDismissed((SoldeLioCoreActivity) this.target, dialogInterface, i);
        } else if (i2 != 2) {
            EventAttendeeActivity.onConfirmCloseShare((EventAttendeeActivity) this.target, dialogInterface, i);
        } else {
            RalveRixNotebookSelectorFragment.onPenDeleteConfirmed((RalveRixNotebookSelectorFragment) this.target, dialogInterface, i);
        }
    }

    public DialogClickDispatcher(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }
}
