package dialog;

import android.content.DialogInterface;

import com.obnevio.everheadphone.ui.fragment.base.SoldeLioBaseFragment;

public final class DismissListener implements DialogInterface.OnClickListener {
    public static final DismissListener INSTANCE = new DismissListener();

    private DismissListener() {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The value read is discarded. Only the static field access itself has an effect.
        int ignored = SoldeLioBaseFragment.classInitTrigger;
        dialogInterface.dismiss();
    }
}
