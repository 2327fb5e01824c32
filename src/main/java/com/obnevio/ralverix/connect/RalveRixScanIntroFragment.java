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
import com.obnevio.ralverix.activity.RalveRixScanIntroActivity;
import com.obnevio.ralverix.activity.RalveRixScanningActivity;

import ble.PenAgent;

/**
 * a scan introduction fragment shown before scanning for pens; its scan button is handled by
 * ScanButtonClickListener
 */
public class RalveRixScanIntroFragment extends EvernoteFragment {

    View rootView;
    RalveRixScanIntroActivity activity;

    @Override
    protected String getFragmentName() {
        return null;
    }


    @Override
    public String getToolbarTitle() {
        // Uses the activity stored in onAttach, so this is only valid once the fragment is
        // attached.
        return activity.getString(R.string.ralverix_begin_scan_title);
    }


    /**
     * receive parent activity RalveRixScanIntroActivity
     *
     * @param context RalveRixScanIntroActivity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is RalveRixScanIntroActivity;
        // startScanning depends on that type for its scan calls.
        activity = (RalveRixScanIntroActivity) context;
    }

    /**
     * create page smart_pen_scan_intro for before link to pen scan
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate returns the layout root; the cast requires that root to be a ViewGroup.
        rootView = (ViewGroup) inflater.inflate(R.layout.smart_pen_scan_intro, container, false);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.yxcommon_day_333333));
        PenAgent.getInstance(getHostActivity().getApplication());
        TextView buttonScan = rootView.findViewById(R.id.ralverix_begin_scan);
        buttonScan.setOnClickListener(new ScanButtonClickListener(this));
        return rootView;
    }


    /**
     * jump into scanning activity and finish current scan intro activity
     * @param fragment current fragment
     */
    static void startScanning(RalveRixScanIntroFragment fragment) {
        // Any earlier scan is stopped before a new one starts; both happen before the scanning
        // activity opens and this activity finishes.
        fragment.activity.stopScanning();
        Intent i = new Intent(fragment.activity, RalveRixScanningActivity.class);
        fragment.activity.startScanning();
        fragment.activity.startActivity(i);
        // scan_start is logged once per tap, before the intro activity finishes.
        Tracker.trackEvent("yx_pen", "connect_page", "scan_start", null);
        fragment.activity.finish();
    }

}
