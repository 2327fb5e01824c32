/*
 * Confirms a pen deletion on the scan details page. Both accepted types log the same delete_pen
 * event, dismiss the dialog and then call unbindPen. Type 1 passes true and type 0 passes false.
 */
package com.obnevio.everscan.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evernote.client.analytics.AnalyticsTracker;

public final class DeleteConfirmListener implements View.OnClickListener {
    public final Object fragment;
    public final Object dialog;
    public final int type;

    /**
     * The fragment must be a ScanDetailFragment and the dialog an AlertDialog, because onClick
     * casts both.
     */
    public DeleteConfirmListener(int i, Object obj, Object obj2) {
        this.type = i;
        this.fragment = obj;
        this.dialog = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        if (i != 0) {
            if (i == 1) {
                AnalyticsTracker.trackEvent("EverSCAN", "details_page", "delete_pen", null);
                ((AlertDialog) this.dialog).dismiss();
                ((ScanDetailFragment) this.fragment).unbindPen(true);
                return;
            }
            throw null;
        }
        // Type 0 differs from type 1 only in the flag given to unbindPen.
        AnalyticsTracker.trackEvent("EverSCAN", "details_page", "delete_pen", null);
        ((AlertDialog) this.dialog).dismiss();
        ((ScanDetailFragment) this.fragment).unbindPen(false);
    }
}
