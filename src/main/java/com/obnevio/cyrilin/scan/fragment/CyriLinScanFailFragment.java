/*
 * Fragment for the scan-failed screen: it inflates its layout, sets up the toolbar with a title
 * from resources and wires the retry text to restartScanning, which opens CyriLinScanningActivity
 * and finishes the current activity. Closing does the same, but only when hosted by
 * CyriLinScanFailActivity.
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
import com.obnevio.R;
import com.obnevio.cyrilin.scan.activity.CyriLinScanFailActivity;
import com.obnevio.cyrilin.scan.activity.CyriLinScanningActivity;

import java.util.Objects;

public class CyriLinScanFailFragment extends EvernoteFragment {
    /**
     * Holds the inflated layout once onCreateView has run; null before then.
     */
    View rootView;

    /**
     * Static so ScanFailRetryClickListener can reach it; a null fragment throws
     * NullPointerException before mActivity is touched.
     */
    static void restartScanning(CyriLinScanFailFragment cyriLinScanFailFragment) {
        Objects.requireNonNull(cyriLinScanFailFragment);
        Intent intent = new Intent(cyriLinScanFailFragment.mActivity, CyriLinScanningActivity.class);
        cyriLinScanFailFragment.mActivity.startActivity(intent);
        cyriLinScanFailFragment.finishActivity();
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
        // Under any other host, the close request is ignored here.
        if ((getHostActivity() instanceof CyriLinScanFailActivity)) {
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
        this.rootView = layoutInflater.inflate(R.layout.ever_marker_scan_fail, viewGroup, false);
        setupToolbar((Toolbar) this.rootView.findViewById(R.id.toolbar));
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.yxcommon_day_333333));
        ((TextView) this.rootView.findViewById(R.id.ralverix_scan_agin)).setOnClickListener(new ScanFailRetryClickListener(this));
        return this.rootView;
    }
}
