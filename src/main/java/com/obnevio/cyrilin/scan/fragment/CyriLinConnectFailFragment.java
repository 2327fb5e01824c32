/*
 * Fragment for the connect-failed screen: it inflates its layout, sets up the toolbar, wires the
 * retry text to restart scanning and, when hosted by CyriLinConnectFailedActivity, shows a toast
 * explaining why binding failed. Both retry and close take the same step, starting
 * CyriLinScanningActivity and finishing the current activity, but close does so only under that
 * host.
 */
package com.obnevio.cyrilin.scan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.cyrilin.scan.activity.CyriLinConnectFailedActivity;
import com.obnevio.cyrilin.scan.activity.CyriLinScanningActivity;

import java.util.Objects;

public class CyriLinConnectFailFragment extends EvernoteFragment {
    /**
     * Set in onCreateView and returned as the fragment's view; null before then.
     */
    View rootView;

    /**
     * Static so the package-level retry listener can call it; a null fragment throws
     * NullPointerException before mActivity is read, and otherwise scanning is launched from the
     * host activity, which is then finished.
     */
    static void restartScanning(CyriLinConnectFailFragment cyriLinConnectFailFragment) {
        Objects.requireNonNull(cyriLinConnectFailFragment);
        Intent intent = new Intent(cyriLinConnectFailFragment.mActivity, CyriLinScanningActivity.class);
        cyriLinConnectFailFragment.mActivity.startActivity(intent);
        cyriLinConnectFailFragment.finishActivity();
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override // com.evernote.ui.EvernoteFragment
    public String getToolbarTitle() {
        return this.mActivity.getString(R.string.ralverix_begin_scan_title);
    }

    @Override // com.evernote.ui.EvernoteFragment
    public void handleClose() {
        // Under any other host, close does nothing here.
        if ((getHostActivity() instanceof CyriLinConnectFailedActivity)) {
            Intent intent = new Intent(this.mActivity, CyriLinScanningActivity.class);
            this.mActivity.startActivity(intent);
            finishActivity();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.ever_marker_connect_fail, viewGroup, false);
        setupToolbar((Toolbar) this.rootView.findViewById(R.id.toolbar));
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.yxcommon_day_333333));
        ((TextView) this.rootView.findViewById(R.id.ralverix_scan_agin)).setOnClickListener(new ConnectFailRetryClickListener(this));
        if ((getHostActivity() instanceof CyriLinConnectFailedActivity)) {
            // The two checks exclude each other: if the marker was bound to another account, that
            // tip shows and the account check is skipped.
            if (((CyriLinConnectFailedActivity) getHostActivity()).getMarkerWasBoundWithOtherAccount()) {
                ToastUtils.show(R.string.cyrilin_was_bound_with_other_account_tip);
            } else if (((CyriLinConnectFailedActivity) getHostActivity()).getAccountWasBoundWithOtherMarker()) {
                ToastUtils.show(R.string.cyrilin_account_was_bound_with_other_marker_tip);
            }
        }
        return this.rootView;
    }
}
