/*
 * Shows the page for a failed pen connection. onCreateView inflates the layout, sets up the
 * toolbar, wires the retry button to a RetryClickListener that holds this fragment, and logs a
 * connect_fail tracker event. startScanningActivity then replaces this page with a scanning
 * screen.
 */
package com.obnevio.ralverix.connect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.ralverix.activity.RalveRixScanningActivity;
import com.obnevio.R;

import ble.PenAgent;

/**
 * a fragment shown when connecting to the pen failed; its retry button is handled by
 * BackToScanningClickListener
 */
public class RalveRixConnectFailFragment extends EvernoteFragment {

    public static final int DEFAULT_VALUE = 0x00;
    View rootView;


    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override
    public String getToolbarTitle() {
        return mActivity.getString(R.string.ralverix_begin_scan_title);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * create page smart_pen_connect_fail when failed to connect
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.smart_pen_connect_fail, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.yxcommon_day_333333));
        // The returned agent is discarded, so the call is made only for whatever getInstance does
        // with the application.
        PenAgent.getInstance(getHostActivity().getApplication());
        TextView buttonScan = rootView.findViewById(R.id.ralverix_scan_agin);
        // startScanningActivity has package access, so a listener in this package can call it on
        // the fragment it holds.
        buttonScan.setOnClickListener(new RetryClickListener(this));
        Tracker.trackEvent("yx_pen", "connect_page", "connect_fail", null);
        return rootView;
    }

    /**
     * Reopens scanning above any scanning screen still in the task (clear-top), and finishes this
     * failure page.
     */
    void startScanningActivity() {
        Intent intent = new Intent(mActivity, RalveRixScanningActivity.class);
        // With CLEAR_TOP, an existing RalveRixScanningActivity in the task is reused and the
        // activities above it are finished. Repeated retries therefore do not stack scanning
        // screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
        // Finishing after startActivity keeps this failure page off the back stack, so Back from
        // scanning does not return here.
        finishActivity();
    }

    @Override
    public int getDialogId() {
        return 0;
    }

}
