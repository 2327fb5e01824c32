/*
 * Handles a click on the activity's get-started view. It logs the activity's current service
 * level, sets result code 34217 and finishes the activity, which returns control to its caller.
 */
package com.evernote.ui.tiers;

import android.view.View;

class GetStartedClickListener implements View.OnClickListener {
    final TierSuccessConfirmationActivity activity;

    GetStartedClickListener(TierSuccessConfirmationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        TierSuccessConfirmationActivity.LOG.debug(new StringBuilder("refreshForServiceLevel - mGetStartedTextView clicked for level = ")
                .append(activity.mServiceLevel.name()).toString(), null);

        activity.setResult(34217);
        activity.finish();
    }
}
