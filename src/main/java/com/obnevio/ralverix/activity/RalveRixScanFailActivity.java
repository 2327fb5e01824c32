/*
 * Scan failure screen that hosts RalveRixScanFailFragment, tints the status bar, and records one
 * tracking event through LinkSearchNoResultsLogger.instance each time the activity is created,
 * which includes a recreation after a configuration change.
 */
package com.obnevio.ralverix.activity;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.StatusBarUtils;
import com.obnevio.R;
import com.obnevio.ralverix.RalveRixTracker;
import com.obnevio.ralverix.connect.RalveRixScanFailFragment;

/**
 * 扫描失败页面
 */
public class RalveRixScanFailActivity extends EvernoteFragmentActivity {

    public static final int DEFAULT_RESULT_CODE = 0;


    @Override
    public EvernoteFragment createFragment() {
        return new RalveRixScanFailFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.yxcommon_day_ffffff));
        RalveRixTracker.INSTANCE.trackEvent(LinkSearchNoResultsLogger.instance);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
