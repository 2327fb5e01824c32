package com.evernote.messages;

import androidx.viewpager.widget.ViewPager;

/**
 * Logs each carousel page the user lands on. Carousel item i is page name i + 1, as the intro is
 * page name 0.
 */
class PagePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    private final PremiumEducationActivity activity;

    PagePageChangeListener(PremiumEducationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.logPageView(position + 1, "land");
    }
}
