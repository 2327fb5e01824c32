/*
 * Stateless dialog button listener that only dismisses the dialog it is attached to; INSTANCE is
 * its single shared object, since the constructor is private.
 */
package wallet;

import android.content.DialogInterface;


public final class PaymentDismissListener implements DialogInterface.OnClickListener {
    public static final PaymentDismissListener INSTANCE = new PaymentDismissListener();

    private PaymentDismissListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
