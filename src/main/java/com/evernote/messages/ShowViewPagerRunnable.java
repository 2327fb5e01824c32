package com.evernote.messages;

/**
 * Posted to the premium education pager once the carousel is shown: lays the pager out again and lands it on
 * its current page, so that the page is drawn although the pager was GONE when its adapter was set.
 */
class ShowViewPagerRunnable implements Runnable {

    private final PremiumEducationActivity activity;

    ShowViewPagerRunnable(PremiumEducationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.viewPager == null) {
            return;
        }
        activity.viewPager.requestLayout();
        activity.viewPager.setCurrentItem(activity.viewPager.getCurrentItem(), false);
    }
}
