/*
 * Shows the date and time picker as a full activity and reports the choice back through setResult.
 * onCreate reads the starting date and the neutral-button flag from the Intent, with saved state
 * taking precedence. createFragment packs those values into the arguments of an
 * ENPickerDialogFragment. The callback attached after super.onCreate turns each button press into
 * a result Intent and finishes. An originalDate of 0 means there is no existing date.
 */
package com.evernote.ui.datetimepicker;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.R;

import java.util.Calendar;
import java.util.Date;

import logging2.Logger2;

public class DateTimePickerActivity extends EvernoteFragmentActivity {
    protected static final Logger2 LOG = logging2.Logger2.forTag("DateTimePickerActivity");
    /**
     * Epoch milliseconds of the existing date; 0 or less is treated as no date.
     */
    protected long originalDate = 0;
    private boolean showNeutralButton = false;

    @Override
    protected int getLayoutId() {
        return R.layout.date_time_picker_activity;
    }

    @Override
    public EvernoteFragment createFragment() {
        long j = this.originalDate;
        // Example: with EXTRA_DATE absent, j is 0, so date is null and the picker starts one day
        // after now.
        Date date = j > 0 ? new Date(j) : null;
        boolean showNeutral = this.showNeutralButton;
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        } else {
            // No date yet: start one day ahead
            calendar.add(5, 1);
        }
        Bundle bundle = new Bundle();
        // Only an existing date sets EXTRA_ORIGINAL_DATE, which lets the fragment label its
        // negative button Remove; a new date is flagged as a brand-new reminder instead.
        if (date != null) {
            bundle.putSerializable("EXTRA_ORIGINAL_DATE", calendar);
        } else {
            bundle.putSerializable("EXTRA_IS_BRAND_NEW_REMINDER", Boolean.TRUE);
        }
        // Seeds the fragment's lastDate, the Calendar its positive button later hands to
        // onDateSet.
        bundle.putSerializable("EXTRA_LAST_DATE", calendar);
        bundle.putSerializable("EXTRA_SHOW_NEUTRAL_BUTTON", showNeutral);
        ENPickerDialogFragment fragment = new ENPickerDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras are read first and saved state overrides them when present; both fields
        // are set before super.onCreate, and createFragment builds its arguments from them.
        this.originalDate = 0;
        Intent intent = getIntent();
        final Intent result = new Intent();
        if (intent != null) {
            this.originalDate = intent.getLongExtra("EXTRA_DATE", 0);
            this.showNeutralButton = intent.getBooleanExtra("EXTRA_SHOW_NEUTRAL_BUTTON", false);
        }
        if (savedInstanceState != null) {
            this.originalDate = savedInstanceState.getLong("SI_ORIGINAL_DATE", this.originalDate);
            this.showNeutralButton = savedInstanceState.getBoolean("SI_SHOW_NEUTRAL_BUTTON", this.showNeutralButton);
        }
        super.onCreate(savedInstanceState);
        EvernoteFragment btf = this.mMainFragment;
        // The callback is attached only when the main fragment is the picker, and it is set again
        // on each onCreate.
        if (btf != null && (btf instanceof ENPickerDialogFragment)) {
            ((ENPickerDialogFragment) btf).listener = new ENPickerDialogFragment.PickerCallback() {

                @Override
                public void onNegativeClick() {
                    // Returns cancel (result code 0) when there was no date or when the neutral
                    // button handles clearing. Otherwise this button reads Remove and returns
                    // RESULT_OK with both dates set to 0. Example: originalDate 1000 with no
                    // neutral button takes the remove path.
                    if (DateTimePickerActivity.this.originalDate <= 0 || DateTimePickerActivity.this.showNeutralButton) {
                        DateTimePickerActivity.LOG.debug("cancel pressed...", null);
                        DateTimePickerActivity.this.setResult(0);
                    } else {
                        DateTimePickerActivity.LOG.debug("removing reminder date...", null);
                        result.putExtra("EXTRA_RESULT_DATE", 0L);
                        result.putExtra("EXTRA_RESULT_ORIGINAL_DATE", 0L);
                        DateTimePickerActivity.this.setResult(-1, result);
                    }
                    DateTimePickerActivity.this.finish();
                }

                @Override
                public void onDateSet(Calendar calendar) {
                    // Calendar fields 14 and 13 are MILLISECOND and SECOND, so 10:30:45.123
                    // becomes 10:30:00.000 before it is returned.
                    calendar.set(14, 0);
                    calendar.set(13, 0);
                    DateTimePickerActivity.LOG.debug("got set time of: " + calendar.toString(), null);
                    result.putExtra("EXTRA_RESULT_DATE", calendar.getTimeInMillis());
                    result.putExtra("EXTRA_RESULT_ORIGINAL_DATE", DateTimePickerActivity.this.originalDate);
                    DateTimePickerActivity.this.setResult(-1, result);
                    DateTimePickerActivity.this.finish();
                }

                @Override
                public void onNeutralClick() {
                    // Clears the date the same way the Remove path does: RESULT_OK with both
                    // result extras set to 0.
                    DateTimePickerActivity.LOG.debug("clear reminder date...", null);
                    result.putExtra("EXTRA_RESULT_DATE", 0L);
                    result.putExtra("EXTRA_RESULT_ORIGINAL_DATE", 0L);
                    DateTimePickerActivity.this.setResult(-1, result);
                    DateTimePickerActivity.this.finish();
                }
            };
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.trackPageView("/datePicker");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the SI_ keys that onCreate reads back after recreation.
        outState.putLong("SI_ORIGINAL_DATE", this.originalDate);
        outState.putBoolean("SI_SHOW_NEUTRAL_BUTTON", this.showNeutralButton);
    }

    @Override
    public String getGAName() {
        return "DateTimePickerActivity";
    }
}
