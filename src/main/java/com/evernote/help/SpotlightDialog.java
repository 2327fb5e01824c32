package com.evernote.help;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog over the whole window whose {@link SpotlightView} dims the screen but for its targets.
 * Once the spotlight is drawn, {@link #updateSpotlight(boolean)} places the content by the targets.
 */
public class SpotlightDialog extends Dialog {

    protected final Activity activity;
    protected final SpotlightView spotlightView;
    /** Set by the spotlight view on its first draw. */
    boolean spotlightDrawn;

    public SpotlightDialog(Activity activity) {
        this(activity, new SpotlightView(activity));
    }

    protected SpotlightDialog(Activity activity, SpotlightView spotlightView) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.spotlightView = spotlightView;
        spotlightView.setSpotlightDialog(this);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** Adds a target; it is cut out of the overlay once the activity's window is laid out. */
    public void addSpotlight(SpotlightView.SpotlightTarget target) {
        spotlightView.addTarget(target, activity.getWindow());
    }

    /** Makes the target the only one. */
    public void setSpotlight(SpotlightView.SpotlightTarget target) {
        spotlightView.clearTargets(activity.getWindow());
        addSpotlight(target);
    }

    /** The targets moved or were first drawn: the content is placed again (subclasses do). */
    public void updateSpotlight(boolean animate) {
        spotlightView.invalidate();
    }
}
