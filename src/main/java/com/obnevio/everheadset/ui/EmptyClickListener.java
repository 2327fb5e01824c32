/*
 * One shared instance whose click handler does nothing, so a click on the view has no effect.
 */
package com.obnevio.everheadset.ui;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    public static final EmptyClickListener INSTANCE = new EmptyClickListener();

    private EmptyClickListener() {
    }

    public final void onClick(View view) {
    }
}
