/*
 * Compact row that shows one tier feature with a check mark or a short value for a given service
 * level. onFinishInflate caches the two child views, so bind must run only after inflation. bind
 * sets the title and greys the row, hiding the check, when the level is below the feature's
 * required level. On the device-count and upload-limit features it swaps the check for a value
 * label, and it applies the tier color when the feature is the highlighted perk.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evernote.AppPreferences;
import com.evernote.android.font.EvernoteFont;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.tiers.TierFeature;
import com.evernote.tiers.TierFeatures;
import com.evernote.util.CrashReporter;
import com.obnevio.R;

import app.image.ServiceLevel;

public class BaseFeatureListItemSimplified extends LinearLayout {

    private TextView descriptionTextView;
    private TextView checkMarkView;

    public BaseFeatureListItemSimplified(Context context) {
        super(context);
    }

    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFeatureListItemSimplified(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        descriptionTextView = (TextView) findViewById(R.id.feature_description_text_view);
        checkMarkView = (TextView) findViewById(R.id.feature_check_mark);
    }

    /**
     * Turns the check mark into a value label: it forces the label visible even where bind had
     * hidden it, matches the description's pixel text size, and clears the label's right and end
     * margins.
     */
    private void styleCheckMark() {
        checkMarkView.setVisibility(VISIBLE);
        checkMarkView.setTypeface(EvernoteFont.ROBOTO_MEDIUM.getTypeface(getContext()));
        checkMarkView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionTextView.getTextSize());
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) checkMarkView.getLayoutParams();
        margins.rightMargin = 0;
        int none = CrashReporter.NONE;
        margins.setMarginEnd(0);
    }

    public void bind(ServiceLevel level, TierFeature feature, String perk, boolean inApp) {

        Context context = getContext();

        if (feature.key.equals("QUOTA_LEVEL")) {
            descriptionTextView.setText(context.getString(feature.titleResId, AppPreferences.AccountLimitsCache.formatUploadLimit(level)));
        } else {
            descriptionTextView.setText(context.getString(feature.titleResId));
        }

        // Levels compare by numeric value, so any level whose value is at least the feature's
        // required value counts as including it.
        boolean levelContainsFeature = level.getValue() >= feature.requiredServiceLevel.getValue();
        if (levelContainsFeature) {
            checkMarkView.setVisibility(VISIBLE);
            descriptionTextView.setTextColor(Color.BLACK);
        } else {
            checkMarkView.setVisibility(INVISIBLE);
            descriptionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_b8));
        }

        if (TierFeature.hasKey(feature, "DEVICE_COUNT")) {
            styleCheckMark();
            // BASIC shows the up-to-two label; every other level shows unlimited.
            checkMarkView.setText(level == ServiceLevel.BASIC ? R.string.up_to_2 : R.string.unlimited);
        } else if (TierFeature.hasKey(feature, "QUOTA_LEVEL")) {
            styleCheckMark();
            checkMarkView.setText(AppPreferences.AccountLimitsCache.formatUploadLimit(level));
        }

        if (TierFeature.hasKey(feature, perk) && TierFeatures.serviceLevelContainsFeature(level, feature.key)) {
            // The color follows the row's own level when shown in the app or when the visual test
            // is off; otherwise PREMIUM's color is used.
            ServiceLevel tierLevel = inApp || !TiersVisualChangesTest.showUpsellsNoTracks() ? level : ServiceLevel.PREMIUM;
            int tierColor = TierFeatures.getTierColor(tierLevel);
            checkMarkView.setTextColor(tierColor);
            descriptionTextView.setTextColor(tierColor);
        }

        // The tag holds the feature's required level for code that later reads it back from the
        // view.
        setTag(feature.requiredServiceLevel);
    }
}
