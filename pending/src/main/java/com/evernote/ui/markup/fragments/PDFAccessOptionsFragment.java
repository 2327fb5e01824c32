/*
 * Shows a PDF markup access sheet whose layout depends on the trial state. A zero trial length or
 * an active trial gets the trial-started layout. An expired trial gets the new-trial layout
 * reworked into an expired notice. Any other state gets the plain new-trial layout. Except when
 * the trial length is zero, the chosen state sends one "saw_upsell" event through the upsell
 * tracker when one is available. Taps on the unlock button, trial view and blocking area go to an
 * OptionsListener held by ListenerFragment. The host must call setAccessInfo before the view is
 * built, because onCreateView reads it; setUnlockOption may come before or after.
 */
package com.evernote.ui.markup.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.client.tracker.Tracker;
import com.evernote.markup.views.DaysLeftFlipper;
import com.evernote.markup.appservice.UpsellTracker;
import com.evernote.ui.markup.MarkupPDFActivity;
import com.obnevio.R;

import p7.AccessInfo;

import q7.FeatureType;
import q7.UnlockOption;
import q7.UnlockOptionException;

public class PDFAccessOptionsFragment extends ListenerFragment<PDFAccessOptionsFragment.OptionsListener> implements View.OnClickListener {
    private View blockingTouchableArea;
    private DaysLeftFlipper daysLeftFlipper;
    private Button unlockButton;
    private View trialView;
    /**
     * Trial length in days. It stays 3 unless the "pdf_free_trial_time" argument overrides it, and
     * zero selects the trial-started layout and hides the days-left flipper.
     */
    private int trialDays = 3;
    /**
     * Source of the unlock button label. It may arrive before the view exists, in which case
     * updateUnlockButton applies it during onCreateView.
     */
    private UnlockOption unlockOption;
    /**
     * Read only while views are built and in onStop, so setting it later does not redraw the
     * sheet.
     */
    private AccessInfo accessInfo;

    /**
     * Callbacks for the three tappable areas, each fired only while a listener is attached.
     */
    public interface OptionsListener {
        void onDismissed();

        void onTrialClicked();

        void onUnlockClicked();
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against those captured in onCreateView, and taps with no
        // listener attached are dropped.
        if (getListener() != null) {
            if (view == this.unlockButton) {
                getListener().onUnlockClicked();
            } else if (view == this.trialView) {
                getListener().onTrialClicked();
            } else if (view == this.blockingTouchableArea) {
                getListener().onDismissed();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The containsKey guard keeps the default of 3 when the argument is absent. Without it,
        // getInt would yield 0 and switch to the trial-started layout.
        if (getArguments() != null && getArguments().containsKey("pdf_free_trial_time")) {
            this.trialDays = getArguments().getInt("pdf_free_trial_time");
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate;
        // A zero trial length skips the trial-state checks and upsell tracking entirely.
        if (this.trialDays == 0) {
            inflate = layoutInflater.inflate(R.layout.fragment_pdf_access_options_trial_started, viewGroup, false);
        } else {
            UpsellTracker upsellTracker;
            // Tracking only happens when S1() yields a MarkupPDFActivity. Otherwise the tracker
            // stays null and every trackEvent call below is skipped.
            if (S1() instanceof MarkupPDFActivity) {
                upsellTracker = ((MarkupPDFActivity) S1()).getUpsellTracker();
            } else {
                upsellTracker = null;
            }
            // A null accessInfo counts as neither expired nor active, so it leads to the new-trial
            // layout.
            if (this.accessInfo == null || !this.accessInfo.isTrialExpired(FeatureType.PDF)) {
                if (this.accessInfo == null || !this.accessInfo.isTrialActive(FeatureType.PDF)) {
                    inflate = layoutInflater.inflate(R.layout.fragment_pdf_access_options_trial_new, viewGroup, false);
                    if (upsellTracker != null) {
                        upsellTracker.trackEvent(Tracker.getCategory(), "saw_upsell", "ctxt_pdf_trial_start", -1L);
                    }
                } else {
                    inflate = layoutInflater.inflate(R.layout.fragment_pdf_access_options_trial_started, viewGroup, false);
                    // milliseconds to whole days
                    long daysLeft = this.accessInfo.getTimeLeftMillis(FeatureType.PDF) / 86400000;
                    // Integer division truncates, so 2.5 days left (216,000,000 ms) becomes 2 and
                    // the event label reads ctxt_pdf_trial_expiring_2.
                    if (upsellTracker != null) {
                        upsellTracker.trackEvent(Tracker.getCategory(), "saw_upsell",
                                String.format("ctxt_pdf_trial_expiring_%d", new Object[]{Long.valueOf(daysLeft)}), -1L);
                    }
                }
            } else {
                // The expired case reuses the new-trial layout. It shows the cancelled hero and
                // text (0 is VISIBLE), hides the trial view (8 is GONE) and swaps the body
                // message.
                inflate = layoutInflater.inflate(R.layout.fragment_pdf_access_options_trial_new, viewGroup, false);
                inflate.findViewById(R.id.hero_cancelled).setVisibility(0);
                TextView textView = (TextView) inflate.findViewById(R.id.cancelled_text);
                textView.setVisibility(0);
                // The expired notice is formatted with trialDays rather than a fixed count.
                textView.setText(getString(R.string.your_thirty_day_trial_has_expired, Integer.valueOf(this.trialDays)));
                inflate.findViewById(R.id.trial).setVisibility(8);
                ((TextView) inflate.findViewById(R.id.text1)).setText(R.string.mark_up_expired_message);
                if (upsellTracker != null) {
                    upsellTracker.trackEvent(Tracker.getCategory(), "saw_upsell", "ctxt_pdf_trial_expired", -1L);
                }
            }
        }
        // Touches on the blocking area dismiss through the listener and are consumed. The area may
        // be missing from the inflated layout, hence the null check.
        if (inflate.findViewById(R.id.blocking_touchable_area) != null) {
            inflate.findViewById(R.id.blocking_touchable_area).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (PDFAccessOptionsFragment.this.getListener() != null) {
                        PDFAccessOptionsFragment.this.getListener().onDismissed();
                    }
                    return true;
                }
            });
        }
        // Consuming every touch on the main layout keeps taps inside the sheet from falling
        // through to parent views.
        if (inflate.findViewById(R.id.main_layout) != null) {
            inflate.findViewById(R.id.main_layout).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
        // Any of these views may be absent from the inflated layout, so each later use checks for
        // null.
        this.daysLeftFlipper = (DaysLeftFlipper) inflate.findViewById(R.id.days_left);
        this.blockingTouchableArea = inflate.findViewById(R.id.blocking_touchable_area);
        this.trialView = inflate.findViewById(R.id.trial);
        this.unlockButton = (Button) inflate.findViewById(R.id.unlock);
        if (this.blockingTouchableArea != null) {
            this.blockingTouchableArea.setOnClickListener(this);
        }
        if (this.trialView != null) {
            this.trialView.setOnClickListener(this);
        }
        if (this.daysLeftFlipper != null) {
            // The flipper is hidden for a zero trial length but is still given a day count.
            if (this.trialDays == 0) {
                this.daysLeftFlipper.setVisibility(8);
            } else {
                this.daysLeftFlipper.setVisibility(0);
            }
            // Uses the same truncating millisecond-to-day division as the tracking label, then
            // casts to int.
            this.daysLeftFlipper.setDaysLeft((int) (this.accessInfo.getTimeLeftMillis(FeatureType.PDF) / 86400000));
        }
        // Applies any unlock option that arrived before the view existed and attaches the unlock
        // click handler.
        updateUnlockButton();
        return inflate;
    }

    @Override
    public void onStop() {
        UpsellTracker upsellTracker;
        super.onStop();
        // Only the expired state logs a dismissal, pairing with the "ctxt_pdf_trial_expired"
        // impression logged when the view was built.
        if (this.accessInfo != null && this.accessInfo.isTrialExpired(FeatureType.PDF)) {
            if (S1() instanceof MarkupPDFActivity) {
                upsellTracker = ((MarkupPDFActivity) S1()).getUpsellTracker();
            } else {
                upsellTracker = null;
            }
            if (upsellTracker != null) {
                upsellTracker.trackEvent(Tracker.getCategory(), "dismissed_upsell", "ctxt_pdf_trial_expired", -1L);
            }
        }
    }

    /**
     * Stores the option and refreshes the button at once if the view exists; otherwise
     * onCreateView applies it.
     */
    public void setUnlockOption(UnlockOption unlockOption) {
        this.unlockOption = unlockOption;
        updateUnlockButton();
    }

    public void setAccessInfo(AccessInfo accessInfo) {
        this.accessInfo = accessInfo;
    }

    /**
     * Does nothing until onCreateView has set unlockButton. A null option leaves the button's text
     * and visibility as inflated, but the click handler is attached either way. A label that
     * throws UnlockOptionException falls back to the generic unlock string.
     */
    public void updateUnlockButton() {
        if (this.unlockButton != null) {
            if (this.unlockOption != null) {
                this.unlockButton.setEnabled(true);
                String string;
                try {
                    string = this.unlockOption.getLabel();
                } catch (UnlockOptionException e) {
                    string = getString(R.string.unlock);
                }
                this.unlockButton.setText(string);
                this.unlockButton.setVisibility(0);
            }
            this.unlockButton.setOnClickListener(this);
        }
    }
}
