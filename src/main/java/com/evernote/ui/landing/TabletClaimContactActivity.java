/*
 * Shows the claim-contact screen on tablets with a drawer that follows orientation: the portrait
 * drawer with a visible hamburger button, or the landscape drawer with the button hidden.
 * onInitViews inflates both drawer views once and keeps them. onConfigurationChanged swaps the one
 * in the container only when the orientation differs from the stored value.
 */
package com.evernote.ui.landing;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.R;

public class TabletClaimContactActivity extends ClaimContactActivity
{

    private View portraitDrawer;

    private View landscapeDrawer;

    private View hamburgerButton;

    private ViewGroup drawerContainer;

    /**
     * The orientation last applied to the drawer. onConfigurationChanged compares against it and
     * does nothing when it is unchanged.
     */
    private int orientation;

    @Override
    protected void onInitViews()
    {
        LayoutInflater inflater = getLayoutInflater();

        orientation = getResources().getConfiguration().orientation;
        boolean isPort = (orientation == Configuration.ORIENTATION_PORTRAIT);
        drawerContainer = (ViewGroup) findViewById(R.id.fake_drawer_container);
        // Both drawers are inflated without attaching so either can be added later; only one is in
        // the container at a time, and the other stays in memory.
        portraitDrawer = inflater.inflate(R.layout.claim_tablet_drawer_port, drawerContainer, false);
        landscapeDrawer = inflater.inflate(R.layout.claim_tablet_drawer_land, drawerContainer, false);
        drawerContainer.addView(isPort ? portraitDrawer : landscapeDrawer);
        hamburgerButton = findViewById(R.id.hamburger_button);
        hamburgerButton.setVisibility(isPort ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);
        // Needs onInitViews to have run first. Here any value other than landscape selects the
        // portrait drawer, while onInitViews treats only portrait as portrait.
        if (orientation != config.orientation)
        {
            orientation = config.orientation;
            drawerContainer.removeAllViews();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                drawerContainer.addView(landscapeDrawer);
                hamburgerButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                drawerContainer.addView(portraitDrawer);
                hamburgerButton.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected int getLayoutId()
    {
        // Tablet layout that must contain the drawer container and hamburger button ids looked up
        // in onInitViews.
        return R.layout.claim_contact_tablet;
    }
}
