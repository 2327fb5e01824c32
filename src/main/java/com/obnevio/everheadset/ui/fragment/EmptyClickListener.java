/*
 * Stateless singleton dialog button listener whose click handler does nothing, so any effect of a
 * click comes from the dialog itself.
 */
package com.obnevio.everheadset.ui.fragment;

import android.content.DialogInterface;

public final class EmptyClickListener implements DialogInterface.OnClickListener {
    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    private EmptyClickListener(){}

    @Override
    public final void onClick(DialogInterface dialog, int i) {

    }
}
