package wallet;

import android.content.DialogInterface;

import com.obnevio.wallet.TranscriptionsPaymentActivity;

public final class PaymentDismissListener implements DialogInterface.OnClickListener {
    public static final PaymentDismissListener INSTANCE = new PaymentDismissListener();

    private PaymentDismissListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The value read is discarded. Only the static field access itself has an effect.
        int ignored = TranscriptionsPaymentActivity.classInitTrigger;
        dialogInterface.dismiss();
    }
}
