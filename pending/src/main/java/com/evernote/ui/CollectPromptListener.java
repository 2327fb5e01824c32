/*
 * Listens to the Collect feature prompt, logs how the user left it and reacts when they accept it.
 * onTouched records "accept" or "dismiss", marks the popover as shown and resets the activity's
 * prompt. onDismissed tracks a "fle_popover" analytics event with the last recorded action, which
 * is "dismiss" until onTouched says otherwise.
 */
package com.evernote.ui;

import android.view.MotionEvent;

import app.analytics.CollectAnalyticsEvent;
import com.evernote.AppPrefs;
import com.evernote.android.collect.CollectManager;
import lifecycle.LifecycleBinder;
import prompt.FeaturePrompt;

class CollectPromptListener implements FeaturePrompt.Listener
{
    final DrawerAbstractActivity activity;
    /**
     * Starts as "dismiss", so a dismissal without any touch is reported as "dismiss".
     */
    private String action;

    CollectPromptListener(DrawerAbstractActivity activity)
    {
        this.activity = activity;
        action = "dismiss";
    }

    @Override
    public void onDismissed()
    {
        CollectManager.create(activity).trackEvent(new CollectAnalyticsEvent("fle_popover", action));
        DrawerAbstractActivity.resetPrompt(activity, null);
    }

    @Override
    public void onTouched(MotionEvent event, boolean accepted)
    {
        DrawerAbstractActivity.LOG.debug("createCollectFeaturePrompt(): " + accepted, null);
        // On acceptance, opens the home drawer and subscribes to the activity's data manager,
        // bound to the activity lifecycle.
        if (accepted)
        {
            HomeDrawerFragment fragment = activity.drawerFragment;
            fragment.drawerLayout.openDrawer(fragment.drawerContainer);
            ((DrawerAbstractActivity) fragment.mActivity).dataManager.observe(LifecycleBinder.forActivity(fragment.mActivity)).K0(new NoteDbWriter(fragment)).subscribe(new DeviceLimits(fragment, 15), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
        }
        // Set on every touch, accepted or not.
        AppPrefs.collectPopoverShown.setValue(Boolean.TRUE);
        action = accepted ? "accept" : "dismiss";
        DrawerAbstractActivity.resetPrompt(activity, null);
    }
}
