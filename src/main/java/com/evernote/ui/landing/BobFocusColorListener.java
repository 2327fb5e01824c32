package com.evernote.ui.landing;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.obnevio.R;

/**
 * Recolors the divider under the message field to show focus. It uses the yxcommon_day_2dbe60
 * colour while focused and primary_rule_line otherwise, resolved against the fragment's activity.
 */
class BobFocusColorListener implements View.OnFocusChangeListener {
    final BobLandingFragment fragment;

    BobFocusColorListener(final BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(final View view, final boolean b) {
        // When the divider view is absent, focus changes are ignored rather than failing.
        if (fragment.messageLineDivider != null) {
            int n;
            if (b) {
                n = R.color.yxcommon_day_2dbe60;
            }
            else {
                n = R.color.primary_rule_line;
            }
            fragment.messageLineDivider.setBackgroundColor(ContextCompat.getColor(fragment.activity, n));
        }
    }
}
