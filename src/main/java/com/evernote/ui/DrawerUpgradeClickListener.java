/*
 * Click handler for the drawer's upgrade button: it opens the tier carousel for the drawer's
 * account and then closes the drawer.
 */
package com.evernote.ui;

import android.view.View;

import app.image.ServiceLevel;

class DrawerUpgradeClickListener implements View.OnClickListener {

    final HomeDrawerFragment.DrawerAdapter.ViewHolder holder;

    DrawerUpgradeClickListener(HomeDrawerFragment.DrawerAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The target tier and tag are both chosen from isPremium: premium accounts go toward PRO
        // with "pro_drawerTop_btn", all others toward PREMIUM with "prem_drawerTop_btn".
        holder.adapter.drawerFragment.startActivity(
                com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntent(holder.adapter.drawerFragment.getAccount(), holder.adapter.drawerFragment.mActivity, holder.adapter.drawerFragment.getAccount().info().isPremium() ? ServiceLevel.PRO : ServiceLevel.PREMIUM, holder.adapter.drawerFragment.getAccount().info().isPremium() ? "pro_drawerTop_btn" : "prem_drawerTop_btn")
        );
        holder.adapter.drawerFragment.closeDrawer();

    }
}
