package com.evernote.util.crash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.evernote.util.CrashReporter;
import com.obnevio.R;

/**
 * Shows the crash dialog layout with two choices. "Help fix" opens `SendCrashWithLogsActivity`,
 * forwarding the optional start-activity and legal-copy extras. "Close" just finishes. When a
 * fresh instance is destroyed without going through "help fix", earlier crashes are sent with
 * `false`.
 */
public class ENCrashDialogActivity extends Activity {

    /**
     * Stays true only for an instance that was not restored from saved state and whose "help fix"
     * button was not pressed. `onDestroy` uses it to decide whether to send crashes.
     */
    protected boolean freshLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crash_dialog);

        final Intent sendIntent = new Intent(this, SendCrashWithLogsActivity.class);
        // Extras are copied only when present, so `SendCrashWithLogsActivity` can tell an absent
        // start activity (null) from a given one.
        if (getIntent().hasExtra("EXTRA_START_ACTIVITY")) {
            sendIntent.putExtra("EXTRA_START_ACTIVITY", (Parcelable) getIntent().getParcelableExtra("EXTRA_START_ACTIVITY"));
        }

        if (getIntent().hasExtra("EXTRA_CRASH_LEGAL_COPY")) {
            sendIntent.putExtra("EXTRA_CRASH_LEGAL_COPY", getIntent().getStringExtra("EXTRA_CRASH_LEGAL_COPY"));
        }

        findViewById(R.id.help_fix_issue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before finishing so `onDestroy` does not also send crashes; the send
                // activity takes over that decision.
                freshLaunch = false;
                startActivity(sendIntent);
                finish();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState != null) {
            // A recreated instance never sends crashes on destroy.
            freshLaunch = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (freshLaunch) {
            // Pressing close, or any other destroy of a fresh instance, leads here.
            CrashReportSender.sendPreviousCrashes(false);
        }
    }
}
