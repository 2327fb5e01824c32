/*
 * A pre-draw hook that passes the dialog to AIPrivilegeListDialog.handleConfigurationChange before
 * each draw while it is registered; returning true lets the draw go ahead.
 */
package com.evernote.ui.dialog;

import android.view.ViewTreeObserver;

public final class AIPrivilegeListPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final AIPrivilegeListDialog dialog;

    public AIPrivilegeListPreDrawListener(AIPrivilegeListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onPreDraw() {
        AIPrivilegeListDialog.handleConfigurationChange(dialog);
        return true;
    }
}
