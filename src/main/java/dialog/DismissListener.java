/*
 * Shared stateless click listener that dismisses the dialog its button belongs to; the private
 * constructor leaves INSTANCE as the only object.
 */
package dialog;

import android.content.DialogInterface;


public final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener INSTANCE = new DismissListener();

    private DismissListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
