package com.evernote.messages;

import android.view.View;

/**
 * The button of a premium education page: the intro opens the carousel, the last page closes the
 * screen, any other page moves on to the next one.
 */
class GotItClickListener implements View.OnClickListener {

    private final PremiumEducationFragment fragment;

    GotItClickListener(PremiumEducationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PremiumEducationActivity activity = (PremiumEducationActivity) fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (fragment.isIntroCard) {
            activity.showCarousel();
        } else if (fragment.isLastCard()) {
            activity.finishActivity(v);
        } else {
            activity.showNextPage();
        }
    }
}
