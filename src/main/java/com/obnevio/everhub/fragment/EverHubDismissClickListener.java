/*
 * Stateless singleton dialog button listener that dismisses the dialog, whichever button index it
 * receives.
 */
package com.obnevio.everhub.fragment;

import android.content.DialogInterface;

public final class EverHubDismissClickListener implements DialogInterface.OnClickListener {
    public static final EverHubDismissClickListener INSTANCE = new EverHubDismissClickListener();

    private EverHubDismissClickListener(){}

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
