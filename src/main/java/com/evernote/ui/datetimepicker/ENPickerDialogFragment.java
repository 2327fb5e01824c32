/*
 * Picker content: a two-page pager with swiping turned off (date at position 0, time at 1), a tab
 * strip, and positive, negative and neutral buttons. Settings come from the arguments bundle
 * written by DateTimePickerActivity. lastDate is the single Calendar handed to both pages, and
 * then to the listener's onDateSet when the positive button is pressed. Each page gets a listener
 * that switches the pager to the other page or asks the other page to refresh. While listener is
 * null, button presses do nothing.
 */
package com.evernote.ui.datetimepicker;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.astuetz.PagerSlidingTabStrip;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.datetimepicker.materialcalendarview.DatePageFragment;
import com.evernote.ui.datetimepicker.materialcalendarview.DateTimePagerAdapter;
import com.evernote.ui.datetimepicker.materialcalendarview.TimePageFragment;
import com.obnevio.R;

import java.util.Calendar;
import java.util.Objects;

import logging2.Logger2;

public class ENPickerDialogFragment extends EvernoteFragment {
    public static final int DATE_PAGE_INDEX = 0;
    View contentView;
    DatePageFragment datePage;
    private boolean brandNewReminder;
    /**
     * Assigned by the host activity after the fragment exists; each button handler checks it for
     * null.
     */
    protected PickerCallback listener;
    /**
     * The Calendar being edited: it starts from EXTRA_LAST_DATE and is written back into the
     * arguments on save.
     */
    Calendar lastDate;
    PagerSlidingTabStrip tabStrip;
    private boolean showNeutralButton;
    TimePageFragment timePage;

    protected static final Logger2 LOGGER = logging2.Logger2.forTag("ENPickerDialogFragment");

    public interface PickerCallback {
        void onDateSet(Calendar calendar);

        void onNegativeClick();

        void onNeutralClick();
    }

    @Override
    public String getScreenName() {
        return "ENPickerDialogFragment";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // lastDate and the brand-new flag go into the arguments bundle, not outState, so
        // onCreateView reads them back from getArguments after recreation.
        Bundle arguments = getArguments();
        Calendar calendar = this.lastDate;
        if (arguments != null) {
            arguments.putSerializable("EXTRA_LAST_DATE", calendar);
            arguments.putSerializable("EXTRA_IS_BRAND_NEW_REMINDER", Boolean.valueOf(this.brandNewReminder));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getFragmentName() {
        return "ENPickerDialogFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bl) {
        this.contentView = inflater.inflate(R.layout.date_picker_dialog_layout, null);
        this.tabStrip = this.contentView.findViewById(R.id.page_indicator);
        Bundle bundle = getArguments();
        boolean showRemoveButton = false;
        if (bundle != null) {
            // Any original date allows the negative button to read Remove.
            if (bundle.getSerializable("EXTRA_ORIGINAL_DATE") != null) {
                showRemoveButton = true;
            }
            if (bundle.getSerializable("EXTRA_LAST_DATE") != null) {
                // When the key is absent, lastDate stays null and both pages are set up with null.
                this.lastDate = (Calendar) bundle.getSerializable("EXTRA_LAST_DATE");
            }
            // getBoolean gives false when the key is missing; createFragment stores the key only
            // for new dates.
            this.brandNewReminder = bundle.getBoolean("EXTRA_IS_BRAND_NEW_REMINDER");
            // This value is unboxed directly; DateTimePickerActivity.createFragment always stores
            // it.
            this.showNeutralButton = ((Boolean) bundle.getSerializable("EXTRA_SHOW_NEUTRAL_BUTTON")).booleanValue();
        }
        final CustomViewPager pager = (CustomViewPager) this.contentView.findViewById(R.id.date_time_view_pager);
        final DateTimePagerAdapter adapter = new DateTimePagerAdapter(getFragmentManager());
        // Called as the adapter creates each page: position 0 is the date page, position 1 the
        // time page, and any other position is ignored.
        adapter.setPageReadyListener(new EvernoteFragmentPagerAdapter.PageChangeListener() {

            @Override
            public void onItemInstantiated(int position, Fragment fragment) {
                if (position != 0) {
                    if (position == 1) {
                        ENPickerDialogFragment.this.timePage = (TimePageFragment) fragment;
                        // The time page starts from the shared lastDate, and its listener either
                        // moves the pager to the date page or tells the date page to refresh.
                        ENPickerDialogFragment.this.timePage.setUpTime(ENPickerDialogFragment.this.lastDate, new TimePageFragment.OnTimePageListener() {

                            @Override
                            public void showDatePage() {
                                Objects.requireNonNull(adapter);
                                pager.setCurrentItem(0);
                            }

                            @Override
                            public void refreshDatePage() {
                                // Uses datePage, which is set only once position 0 has been
                                // instantiated.
                                ENPickerDialogFragment.this.datePage.updateDate(false, true);
                            }
                        });
                        return;
                    }
                    return;
                }
                ENPickerDialogFragment.this.datePage = (DatePageFragment) fragment;
                ENPickerDialogFragment.this.datePage.setUpDate(ENPickerDialogFragment.this.lastDate, new DatePageFragment.OnDatePageListener() {

                    @Override
                    public void showTimePage() {
                        Objects.requireNonNull(adapter);
                        pager.setCurrentItem(1);
                    }

                    @Override
                    public void refreshTimePage() {
                        // Uses timePage, which is set only once position 1 has been instantiated.
                        ENPickerDialogFragment.this.timePage.updateTime(true, false);
                    }
                });
            }

            @Override
            public void onDataSetChanged() {
            }

            @Override
            public void onPageReady() {
            }
        });
        pager.setAdapter(adapter);
        // With swiping off, the page listeners change pages by calling setCurrentItem.
        pager.setEnabledSwipe(false);
        this.tabStrip.setViewPager(pager);
        final Button positiveButton = this.contentView.findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ENPickerDialogFragment.this.listener != null) {
                    // Passes the lastDate instance itself, not a copy.
                    ENPickerDialogFragment.this.listener.onDateSet(ENPickerDialogFragment.this.lastDate);
                }
            }
        });
        final View positiveParent = (View) positiveButton.getParent();
        // Enlarge the touch area of the button by 20px at top, bottom and right
        positiveParent.post(new Runnable() {

            @Override
            public void run() {
                // Runs from the parent's message queue after layout, so the hit rect holds the
                // button's laid-out bounds. Example: a button at (300,10)-(400,50) gets a touch
                // area of (300,-10)-(420,70).
                Rect r = new Rect();
                positiveButton.getHitRect(r);
                r.top -= 20;
                r.bottom += 20;
                r.right += 20;
                positiveParent.setTouchDelegate(new TouchDelegate(r, positiveButton));
            }
        });
        final Button negativeButton = this.contentView.findViewById(R.id.negative_button);
        // Reads Cancel unless an original date exists and no neutral button is shown, matching the
        // branch in DateTimePickerActivity.onNegativeClick.
        negativeButton.setText((!showRemoveButton || this.showNeutralButton) ? R.string.cancel : R.string.remove);
        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ENPickerDialogFragment.this.listener != null) {
                    ENPickerDialogFragment.this.listener.onNegativeClick();
                }
            }
        });
        final View negativeParent = (View) negativeButton.getParent();
        // Enlarge the touch area of the button by 20px at top, bottom and left
        negativeParent.post(new Runnable() {

            @Override
            public void run() {
                // Mirrors the positive button, but the touch area grows to the left instead of the
                // right.
                Rect r = new Rect();
                negativeButton.getHitRect(r);
                r.top -= 20;
                r.bottom += 20;
                r.left -= 20;
                negativeParent.setTouchDelegate(new TouchDelegate(r, negativeButton));
            }
        });
        final Button neutralButton = this.contentView.findViewById(R.id.neutral_button);
        // 0 is View.VISIBLE and 8 is View.GONE, so a hidden neutral button takes no space.
        neutralButton.setVisibility(this.showNeutralButton ? 0 : 8);
        neutralButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ENPickerDialogFragment.this.listener != null) {
                    ENPickerDialogFragment.this.listener.onNeutralClick();
                }
            }
        });
        return this.contentView;
    }

    @Override
    public int getDialogId() {
        return 2250;
    }
}
