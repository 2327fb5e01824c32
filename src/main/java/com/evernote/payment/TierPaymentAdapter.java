/*
 * Single-page ViewPager2 adapter. createFragment ignores the position and asks the host activity
 * for the super VIP fragment when monthly is set, or for the payment fragment otherwise. The
 * constructor casts to NewPaymentActivity, so any other host throws ClassCastException.
 */
package com.evernote.payment;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class TierPaymentAdapter extends FragmentStateAdapter {

    NewPaymentActivity activity;
    private boolean monthly;

    public TierPaymentAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        activity = (NewPaymentActivity)fragmentActivity;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (monthly) {
            return activity.createSuperVipFragment();
        }
        return activity.createPaymentFragment();
    }

    /**
     * Read only when a page is created, so it affects pages built after the call.
     */
    public void setMonthly(boolean monthly) {
        this.monthly = monthly;
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
