/*
 * Slide-out control for a note that shows either an edit button or a lock button, plus an edit
 * label used as a tutorial hint. Child views are looked up and click handlers wired in
 * onFinishInflate, so hide and setLocked, which post their work to the main thread, only log a
 * warning and change nothing while any child view is still null. Clicks run the Runnable set by
 * setEditClickListener or setLockClickListener; with no lock action, the lock button shows a
 * throttled read-only toast instead.
 */
package com.evernote.ui.note;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.StringRes;

import com.evernote.help.TutorialCards;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.util.HandlerUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import java.util.concurrent.TimeUnit;

public class EditSkittle
extends SlideOutLayout {
    /**
     * Minimum gap of ten seconds between read-only toasts from the lock button.
     */
    protected static final long lockToastIntervalMillis = TimeUnit.SECONDS.toMillis(10L);
    protected View editButton;
    protected View editLabel;
    protected Runnable editClickAction;
    protected View lockButton;
    /**
     * Starting at Long.MIN_VALUE makes the first lock click always pass the throttle check.
     */
    protected long lastLockToastTime = Long.MIN_VALUE;
    protected Runnable lockClickAction;
    @StringRes
    protected int readOnlyMessageRes = R.string.viewonly_note_msg;

    public EditSkittle(Context context) {
        super(context);
    }

    public EditSkittle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public EditSkittle(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Hides the label the first time it is found visible and records the edit feature as used,
     * which stops setLocked from showing it again; then runs the edit action if one is set.
     */
    public void onEditSkittleClick() {
        Runnable runnable;
        if (this.editLabel != null && this.editLabel.getVisibility() == 0) {
            this.editLabel.setVisibility(8);
            TutorialCards.updateFeatureUsed(this.getContext(), TutorialCards.Feature.NOTE_EDIT, true);
        }
        if ((runnable = this.editClickAction) != null) {
            runnable.run();
        }
    }

    public void hide() {
        HandlerUtil.runOnMainThread(new Runnable(){

            @Override
            public void run() {
                if (EditSkittle.this.editButton != null && EditSkittle.this.lockButton != null && EditSkittle.this.editLabel != null) {
                    EditSkittle.this.editButton.setVisibility(8);
                    EditSkittle.this.lockButton.setVisibility(8);
                    EditSkittle.this.editLabel.setVisibility(8);
                    return;
                }
                LOGGER.warn("hide - some (or all) UI elements are null; aborting", null);
            }
        });
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.setSlideOutDirection(SlideOutDirection.DOWN);
        this.editButton = this.findViewById(R.id.edit_skittle);
        this.editLabel = this.findViewById(R.id.edit_skittle_label);
        this.lockButton = this.findViewById(R.id.lock_skittle);
        this.editButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                EditSkittle.this.onEditSkittleClick();
            }
        });
        this.lockButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                Runnable action = EditSkittle.this.lockClickAction;
                if (action == null) {
                    // Show the read-only toast at most once per interval.
                    long uptimeMillis = SystemClock.uptimeMillis();
                    EditSkittle editSkittle = EditSkittle.this;
                    // Example: after a toast at 50000 ms, a click at 58000 fails (50000 < 48000 is
                    // false) and one at 61000 passes (50000 < 51000), so toasts resume only after
                    // 60000.
                    if (editSkittle.lastLockToastTime < uptimeMillis - lockToastIntervalMillis) {
                        editSkittle.lastLockToastTime = uptimeMillis;
                        ToastUtils.show(EditSkittle.this.readOnlyMessageRes, 1, 0);
                    }
                } else {
                    action.run();
                }
                EditSkittle.this.show(true);
            }
        });
    }

    static logging2.Logger2 getLogger() {
        return LOGGER;
    }

    public void setEditClickListener(Runnable runnable) {
        this.editClickAction = runnable;
    }

    /**
     * Passing null brings back the throttled read-only toast on lock clicks.
     */
    public void setLockClickListener(Runnable runnable) {
        this.lockClickAction = runnable;
    }

    /**
     * Locked shows only the lock button; unlocked shows the edit button, and the label only while
     * the edit feature has not been recorded as used. Both cases then call show(false).
     */
    public void setLocked(boolean locked) {
        HandlerUtil.runOnMainThread(new Runnable(){

            @Override
            public void run() {
                if (EditSkittle.this.editButton != null && EditSkittle.this.lockButton != null && EditSkittle.this.editLabel != null) {
                    if (locked) {
                        EditSkittle.this.editButton.setVisibility(8);
                        EditSkittle.this.lockButton.setVisibility(0);
                    } else {
                        EditSkittle.this.editButton.setVisibility(0);
                        EditSkittle.this.lockButton.setVisibility(8);
                        boolean featureUsed = TutorialCards.isFeatureUsed(EditSkittle.this.getContext(), TutorialCards.Feature.NOTE_EDIT);
                        // featureUsed ^ true equals !featureUsed, so the label is VISIBLE (0) only
                        // until the first edit click records the feature, and GONE (8) after that.
                        EditSkittle.this.editLabel.setVisibility(featureUsed ^ true ? 0 : 8);
                    }
                    EditSkittle.this.show(false);
                    return;
                }
                LOGGER.warn("hide - some (or all) UI elements are null; aborting", null);
            }
        });
    }

    /**
     * Applies to the next toast shown; the default is the view-only note message.
     */
    public void setReadOnlyMessage(@StringRes int messageRes) {
        this.readOnlyMessageRes = messageRes;
    }

}
