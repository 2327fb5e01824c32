package com.evernote.messages;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The carousel pages of PremiumEducationActivity, one PremiumEducationFragment per DefaultCards
 * page.
 */
class PremiumPagerAdapter extends FragmentPagerAdapter {

    private final int count;

    PremiumPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = new DefaultCards().size();
    }

    @Override
    public Fragment getItem(int position) {
        return PremiumEducationFragment.newInstance(position, false);
    }

    @Override
    public int getCount() {
        return count;
    }
}
