/*
 * Hosts an upsell fragment chosen by the intent action. Only the desktop action is supported; any
 * other action yields no fragment, and onCreate then finishes the activity. The toolbar title,
 * analytics name and custom view come from the fragment when one exists. In landscape the activity
 * hides the button and shows spacer views if the layout has them, and every resume of the desktop
 * screen records a page view.
 */
package com.evernote.ui.upsell;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ActivityUtils;
import com.evernote.util.TabletUtils;
import com.obnevio.R;

import logging2.Logger2;

public class UpsellActivity extends EvernoteFragmentActivity {

    protected static final Logger2 LOG = Logger2.forTag("UpsellActivity");
    private String action;

    @Override
    protected int getLayoutId() {
        // Landscape picks the tablet or phone landscape shell; portrait always uses the common
        // shell.
        if (ActivityUtils.isLandscape(this)) {
            if (TabletUtils.isTablet()) {
                return R.layout.upsell_shell_tablet;
            } else {
                return R.layout.upsell_shell_phone_landscape;
            }
        } else {
            return R.layout.upsell_shell;
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public EvernoteFragment createFragment() {
        Intent intent = getIntent();
        // Stored so onResume can tell whether to track the desktop page view.
        action = intent.getAction();
        if ("com.evernote.upsell.desktop".equals(action)) {
            return new DesktopUpsellFragment();
        } else {
            LOG.error(new StringBuilder("Unsupported upsell activity started, action = ").append(action).toString(), null);
            return null;
        }
    }

    @Override
    public void onActionBarHomeIconClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AbstractUpsellFragment frag = (AbstractUpsellFragment) mMainFragment;
        // A null fragment, as returned for an unsupported action, ends the activity immediately.
        if (frag == null) {
            finish();
        } else {
            if (ActivityUtils.isLandscape(this)) {
                // The button view is used without a null check, so every landscape shell must
                // contain it; the two margin views are optional.
                findViewById(R.id.button).setVisibility(View.GONE);
                final View marginLeft = findViewById(R.id.invisible_margin_left);
                final View marginRight = findViewById(R.id.invisible_margin_right);
                if (marginLeft != null) {
                    marginLeft.setVisibility(View.VISIBLE);
                }
                if (marginRight != null) {
                    marginRight.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public String getGAName() {
        if (mMainFragment != null) {
            return mMainFragment.getScreenName();
        } else {
            return "UpsellActivity";
        }
    }

    @Override
    public String getTitleText() {
        if (mMainFragment != null) {
            return mMainFragment.getToolbarTitle();
        } else {
            return null;
        }
    }

    @Override
    @Deprecated
    public View getTitleCustomView() {
        if (mMainFragment != null) {
            return mMainFragment.getCustomToolbarView();
        } else {
            return null;
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        // Delegates without a null check, so this relies on a fragment existing whenever a dialog
        // is built, such as DesktopUpsellFragment's progress dialog.
        return mMainFragment.buildDialog(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen records another page view.
        if ("com.evernote.upsell.desktop".equals(action)) {
            Tracker.trackPageView("/desktopPromotion");
        }
    }

}
