package com.evernote.ui.landing;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.evernote.ui.helper.DisplayUtils;

/**
 * Sets the bottom margin of the policy view, using a larger margin on tall screens.
 */
public class LandingLayoutUtils {
  public static void applyBottomMargin(View policyView, LinearLayout.LayoutParams layoutParams, Resources resources) {
    // Converts 16 dp and 40 dp to pixels for the current density, truncated to int. At density 3.0
    // these are 48 px and 120 px.
    final int normalBottomMarging = (int)TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16.0f,
            resources.getDisplayMetrics()
    );

    final int biggerBottomMargin = (int)TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            40.0f,
            resources.getDisplayMetrics()
    );

    // A screen height over density above 640 picks the larger margin. Example: 2400 px at density
    // 3.0 gives 800, so the margin is 120 px.
    layoutParams.setMargins(0, 0, 0, DisplayUtils.getScreenHeight()/DisplayUtils.getDensity() > 640.0f? biggerBottomMargin: normalBottomMarging);
    policyView.setLayoutParams(layoutParams);
  }
}
