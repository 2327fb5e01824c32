/*
 * Host activity for the scan failure screen: it supplies a CyriLinScanFailFragment, sets the
 * status bar color from a resource, opts out of PIN lock and sends back navigation to the scanning
 * screen.
 */
package com.obnevio.cyrilin.scan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.StatusBarUtils;
import com.obnevio.R;
import com.obnevio.cyrilin.scan.fragment.CyriLinScanFailFragment;

public class CyriLinScanFailActivity extends EvernoteFragmentActivity {
    @Override
    public EvernoteFragment createFragment() {
        return new CyriLinScanFailFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Starts the scanning activity after the default back handling, then finish() removes this
        // screen so back does not return to it.
        startActivity(new Intent(this, CyriLinScanningActivity.class));
        finish();
    }

    @Override // com.evernote.ui.EvernoteFragmentActivity
    public boolean isPinLockable() {
        return false;
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.yxcommon_day_ffffff));
        getIntent().getBooleanExtra("isFromQuicklyScan", false);
    }
}
