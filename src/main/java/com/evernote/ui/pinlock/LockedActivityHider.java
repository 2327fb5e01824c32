package com.evernote.ui.pinlock;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Covers a screen's content with an opaque view while the PIN has not been entered, so nothing of
 * it shows behind or before the pin screen; the cover also takes the touches.
 */
public class LockedActivityHider {

    private final Activity mActivity;
    private View mBlackoutView;

    public LockedActivityHider(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void addBlackoutView() {
        if (mActivity == null || mBlackoutView != null) {
            return;
        }
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        mBlackoutView = new View(mActivity);
        mBlackoutView.setBackgroundColor(Color.BLACK);
        mBlackoutView.setClickable(true);
        content.addView(mBlackoutView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeBlackoutView() {
        if (mBlackoutView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) mBlackoutView.getParent();
        if (parent != null) {
            parent.removeView(mBlackoutView);
        }
        mBlackoutView = null;
    }
}
