/*
 * Click handler that shows the feature dialog for the AI channel through the given fragment's
 * child fragment manager, so the dialog lives inside that fragment.
 */
package com.evernote.ui.tiers;

import android.view.View;

import com.obnevio.paywall.dialog.FeatureDialog;
import com.obnevio.paywall.model.FeatureInfo;

class AiFeatureClickListener implements View.OnClickListener
{
final TierExplanationFragment fragment;
AiFeatureClickListener(TierExplanationFragment param1) {
    fragment = param1;
}

@Override
            public void onClick(View param1)
            {
                FeatureDialog.show(fragment.getChildFragmentManager(), FeatureInfo.FeatureChannel.AI);
            }
}
