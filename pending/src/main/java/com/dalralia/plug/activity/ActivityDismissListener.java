/*
 * Forwards a dialog's dismissal to the activity's dismissLoading, which ensurePluginInstalled uses
 * for its installer call.
 */
package com.dalralia.plug.activity;

import android.content.DialogInterface;

class ActivityDismissListener implements DialogInterface.OnDismissListener {
    final AbsZYReaderActivity activity;

    ActivityDismissListener(AbsZYReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.activity.dismissLoading();
    }
}
