/*
 * Shows the page for when a scan found no pen. onCreateView inflates the layout, sets up the
 * toolbar, wires the retry button to a ScanFailClickListener that holds this fragment, and logs a
 * no_device tracker event. The static startScanningActivity then opens a new scanning screen,
 * passes on the host intent's pen-type extra, and finishes this page.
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
import com.obnevio.R;
import com.obnevio.ralverix.activity.RalveRixScanningActivity;
import com.obnevio.ralverix.connect.guide.RalveRixAssets;

import ble.PenAgent;

/**
 * a fragment shown when no pen was found while scanning; its retry button is handled by
 * ScanFailClickListener
 */
public class RalveRixScanFailFragment extends EvernoteFragment {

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
     * create page smart_pen_scan_fail when failed to scan
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.smart_pen_scan_fail, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.yxcommon_day_333333));
        // The returned agent is discarded, so this line runs only for the side effect of
        // getInstance with the application.
        PenAgent.getInstance(getHostActivity().getApplication());
        TextView buttonScan = rootView.findViewById(R.id.ralverix_scan_agin);
        buttonScan.setOnClickListener(new ScanFailClickListener(this));
        // The event is logged every time the view is created, so a recreated view logs it again.
        Tracker.trackEvent("yx_pen", "connect_page", "no_device", null);
        return rootView;
    }

    /**
     * to start scanning activity with the current pen type and finish this one
     */
    static void startScanningActivity(RalveRixScanFailFragment fragment) {
        Intent i = new Intent(fragment.mActivity, RalveRixScanningActivity.class);
        int id = RalveRixAssets.DEFAULT_ZERO;
        // If the host intent has no name_pen_type extra, getStringExtra returns null and null is
        // forwarded. No CLEAR_TOP flag is set, unlike the connect-fail page, so a new scanning
        // activity is pushed onto the task.
        i.putExtra("name_pen_type", fragment.mActivity.getIntent().getStringExtra("name_pen_type"));
        fragment.mActivity.startActivity(i);
        // Finishing after startActivity keeps the failure page off the back stack, so Back from
        // scanning does not return here.
        fragment.finishActivity();
    }

    @Override
    public int getDialogId() {
        return 0;
    }

}
