/*
 * Full-screen confirmation shown after a tier change to Basic, Plus or Premium. createIntent packs
 * the level, internal SKU, offer code and account. onCreate reads them from saved state or the
 * intent, then refresh paints the tier colors, text and an orientation-specific SVG. refresh also
 * compares the account's current level with the confirmed one. On a mismatch it hands both to
 * SubscriptionRefreshTask on a new thread; otherwise it tracks the subscription event directly.
 * Tracking and page views fire only on first creation, not after recreation or configuration
 * changes.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.android.font.EvernoteFont;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.billing.BillingUtil;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.StatusBarUtils;
import com.evernote.util.SvgImageCache;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

import logging2.Logger2;
import app.image.ServiceLevel;

/**
 * Confirms that the user's tier has changed to Basic, Plus or Premium.
 */
public class TierSuccessConfirmationActivity extends FragmentActivity {

    /**
     * Gates the level-mismatch debug log; it is true whenever the app is not in offline mode.
     */
    private static final boolean DEBUG_LOGGING = !Evernote.isOfflineMode();
    protected static final Logger2 LOG = Logger2.forTag("TierSuccessConfirmationActivity");

    /**
     * The launch intent and saved state share these keys, so onCreate reads either bundle the same
     * way.
     */
    private static final String EXTRA_SERVICE_LEVEL = "EXTRA_SERVICE_LEVEL";
    private static final String EXTRA_INTERNAL_SKU = "EXTRA_INTERNAL_SKU";
    private static final String EXTRA_OFFER_CODE = "EXTRA_OFFER_CODE";

    // sizes of the tier svg in portrait and landscape
    private static final int CONFIRMATION_WIDTH = DisplayUtils.dpToPx(220f);
    /**
     * Computed once at class load, in pixels; the two horizontal sizes are used in landscape.
     */
    private static final int CONFIRMATION_HEIGHT = DisplayUtils.dpToPx(220f);
    private static final int HORIZONTAL_WIDTH = DisplayUtils.dpToPx(350f);
    private static final int HORIZONTAL_HEIGHT = DisplayUtils.dpToPx(130f);

    protected ServiceLevel mServiceLevel;
    private String mOfferCode;
    private String mInternalSku;

    /**
     * Each refresh sets this from the current orientation, and it picks the horizontal SVG and
     * sizes.
     */
    private boolean mIsHorizontal;

    private View mRootView;
    private ImageView mTierImageView;
    private TextView mWelcomeTextView;
    private TextView mExplanationTextView;
    private Button mGetStartedButton;
    /**
     * Read from the intent in onCreate; refresh needs it for the status bar color and the level
     * check.
     */
    Account2 account;

    /**
     * serviceLevel must be non-null, since its int value is stored. internalSku may be null. The
     * account manager writes the account into the intent for onCreate to read back.
     */
    public static Intent createIntent(Context context, Account2 account, ServiceLevel serviceLevel, @Nullable String internalSku, String offerCode) {
        Intent intent = new Intent(context, TierSuccessConfirmationActivity.class);
        intent.putExtra(EXTRA_SERVICE_LEVEL, serviceLevel.getValue());
        intent.putExtra(EXTRA_INTERNAL_SKU, internalSku);
        intent.putExtra(EXTRA_OFFER_CODE, offerCode);
        AccountUtils.accountManager().putAccountInIntent(intent, account);

        return intent;
    }

    /**
     * startTasks is true only on first creation; onConfigurationChanged and recreation pass false,
     * so the subscription event is not tracked twice.
     */
    private void refresh(boolean startTasks) {
        mIsHorizontal = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        LOG.debug("refresh - mIsHorizontal = " + mIsHorizontal, null);

        // The status bar color follows the account's current level, which may differ from the
        // confirmed level shown below.
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(account.info().getServiceLevelColor()));

        // For a level outside the three cases, nothing is painted and rawId stays -1 when passed
        // to the SVG loader.
        int rawId = -1;
        switch (mServiceLevel) {
            case BASIC:
                mRootView.setBackgroundColor(getResources().getColor(R.color.tier_confirmation_background_basic));
                mWelcomeTextView.setText(getResources().getString(R.string.welcome_to_basic));
                mExplanationTextView.setText(getResources().getString(R.string.welcome_to_basic_desc));
                rawId = mIsHorizontal ? R.raw.tiers_basic_horizontal : R.raw.tiers_basic;
                break;
            case PLUS:
                mRootView.setBackgroundColor(getResources().getColor(R.color.tier_confirmation_background_plus));
                mWelcomeTextView.setText(getResources().getString(R.string.welcome_to_plus));
                mExplanationTextView.setText(getResources().getString(R.string.welcome_to_plus_desc, AppPreferences.AccountLimitsCache.formatUploadLimit(ServiceLevel.PLUS)));
                rawId = mIsHorizontal ? R.raw.tiers_plus_horizontal : R.raw.tiers_plus;
                break;
            case PREMIUM:
                mRootView.setBackgroundColor(getResources().getColor(R.color.tier_confirmation_background_premium));
                mWelcomeTextView.setText(getResources().getString(R.string.welcome_to_premium));
                mExplanationTextView.setText(getResources().getString(R.string.welcome_to_premium_desc));
                rawId = mIsHorizontal ? R.raw.tiers_premium_horizontal : R.raw.tiers_premium;
                break;
        }

        // Example: landscape uses 350 x 130 dp and portrait 220 x 220 dp, all already converted to
        // pixels.
        final int width = mIsHorizontal ? HORIZONTAL_WIDTH : CONFIRMATION_WIDTH;
        final int height = mIsHorizontal ? HORIZONTAL_HEIGHT : CONFIRMATION_HEIGHT;
        SvgImageCache.loadSvgIntoView(mTierImageView, rawId, width, height, this);

        // Each refresh sets a fresh listener, replacing the previous one.
        mGetStartedButton.setOnClickListener(new GetStartedClickListener(this));

        // the account's service level differs from the confirmed one; hand off to a background task
        ServiceLevel serviceLevelOfConfirmation = mServiceLevel;
        ServiceLevel userCurrentLevel = account.info().getServiceLevel();
        // On a mismatch, tracking is left to SubscriptionRefreshTask, which receives startTasks;
        // that work runs on a plain new thread rather than the UI thread.
        if (!userCurrentLevel.equals(serviceLevelOfConfirmation)) {
            if (DEBUG_LOGGING) {
                LOG.debug("refreshSubscriptionInfo - mistach -> serviceLevelOfConfirmation = " + serviceLevelOfConfirmation + " != userCurrentLevel = " + userCurrentLevel, null);
            }

            Thread thread = new Thread(new SubscriptionRefreshTask(this, serviceLevelOfConfirmation, userCurrentLevel, startTasks));
            thread.start();
        } else {
            LOG.debug("refreshSubscriptionInfo - everything looks good with service levels!", null);

            if (startTasks) {
                trackSubscriptionEvent();
            }
        }
    }

    protected void trackSubscriptionEvent() {
        // Sends the account's tracking level, the analytics event mapped from the internal SKU,
        // and the offer code.
        Tracker.trackEvent(account.info().getTrackingServiceLevel(), BillingUtil.getAnalyticsEventForInternalSku(mInternalSku), mOfferCode, null);
    }

    @Override
    public void onBackPressed() {
        // Back returns result code 34216; SelectBasicClickListener launches this screen with
        // request code 34215.
        setResult(34216);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LOG.debug("onConfigurationChanged - called", null);
        refresh(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tier_success_confirmation_activity);

        mRootView = findViewById(R.id.tier_success_confirmation_root_view);
        mTierImageView = (ImageView) findViewById(R.id.tier_image_view);
        mWelcomeTextView = (TextView) findViewById(R.id.welcome_to_tier_text_view);
        mExplanationTextView = (TextView) findViewById(R.id.tier_explanation_text_view);
        mGetStartedButton = (Button) findViewById(R.id.get_started_button);

        // The account must be read before refresh, which dereferences it.
        account = AccountUtils.accountManager().getAccountFromIntent(getIntent());

        // Saved state takes precedence over the intent so values survive recreation;
        // onSaveInstanceState writes the same keys.
        Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
        mOfferCode = bundle.getString(EXTRA_OFFER_CODE);
        mInternalSku = bundle.getString(EXTRA_INTERNAL_SKU);

        // A missing level reads as -1 and falls back to Premium.
        int serviceLevelValue = bundle.getInt(EXTRA_SERVICE_LEVEL, -1);
        if (serviceLevelValue != -1) {
            mServiceLevel = ServiceLevel.findByValue(serviceLevelValue);
        } else {
            LOG.error("onCreate - service level is not defined; defaulting to Premium", null);
            mServiceLevel = ServiceLevel.PREMIUM;
        }

        boolean startTasks = (savedInstanceState == null);
        refresh(startTasks);

        ViewUtil2.setBackgroundTint(mGetStartedButton, getResources().getColor(R.color.yxcommon_day_ffffff));

        // Page views are tracked once per launch, not after recreation.
        if (savedInstanceState == null) {
            switch (mServiceLevel) {
                case BASIC:
                    Tracker.trackPageView("/confirmation/basic");
                    break;
                case PLUS:
                    Tracker.trackPageView("/confirmation/plus");
                    break;
                case PREMIUM:
                    Tracker.trackPageView("/confirmation/premium");
                    break;
            }
        }

        mGetStartedButton.setTypeface(EvernoteFont.ROBOTO_MEDIUM.getTypeface(this));

        // Runs on every creation, including recreation.
        GnomeEngine.getInstance().setDidUpgrade(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results go to PermissionHelper first, then to the default handling.
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The level is saved only when set; the offer code and SKU are saved even when null.
        if (mServiceLevel != null) {
            outState.putInt(EXTRA_SERVICE_LEVEL, mServiceLevel.getValue());
        }
        outState.putString(EXTRA_OFFER_CODE, mOfferCode);
        outState.putString(EXTRA_INTERNAL_SKU, mInternalSku);
    }


}
