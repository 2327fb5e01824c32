/*
 * Shows a full-screen partner promotion, worth either points or months of a Plus or Premium tier,
 * and lets the user activate it or put it off. onCreate resolves the plural formatter and calls
 * init. init picks the promo (by prefix, then a test promo, then the first unused one), fills the
 * texts, tints the views by tier and lists the tier features. The activate button calls
 * startActivation. A test promo completes after a delay; a promo with a code opens
 * PromoWebActivity for request 1, and its response becomes the mode passed to PromoUtil.showPromo;
 * any other promo goes to showPromo directly. activationDone switches the page to its finished
 * state. The activated flag is saved across recreation, and once it is set, onStop finishes the
 * page.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.font.EvernoteFont;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.PromoWebActivity;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.tiers.TierFeature;
import com.evernote.tiers.TierFeatures;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.tiers.BaseFeatureListItem;
import com.evernote.util.HandlerUtil;
import com.evernote.util.PromoCodeManager;
import com.evernote.util.PromoUtil;
import com.evernote.util.StatusBarUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import app.component.ComponentResolver;

import logging2.Logger2;

import app.image.ServiceLevel;

public class PromoEducationActivity extends EvernoteActivity  {

    protected static final Logger2 logger = Logger2.forTag("PromoEducationActivity");

    protected PromoCodeManager.Promo mPromo = null;
    protected PromoUtil mPromoUtil;
    private PromoCodeManager promoManager = null;
    /**
     * Set by activationDone and saved as "promo_activated", so a recreated page returns to the
     * finished state.
     */
    private boolean mActivated = false;
    /**
     * Guards startActivation against a second start. It is cleared by activationDone, by an
     * unsuccessful web result and by the retry button.
     */
    private boolean mActivating = false;
    /**
     * Set in onDestroy. The delayed test completion and the activity result check it, so late
     * callbacks do not drive a torn-down page.
     */
    protected boolean mDestroyed;
    /**
     * Chooses Plus or Premium for the colors, the feature list and the status bar.
     */
    private boolean mPlusTier;
    private TextView mTitleView;
    private TextView mDescView;
    private LinearLayout mBenefitsList;
    private TextView mRemindLaterButton;
    private TextView mActivateButton;
    private View mAllSetView;
    private View mBaseLayout;
    private View mSeparatorView;
    private View mHeaderSeparatorView;
    /**
     * Resolved in onCreate before init runs, because init formats the description with it.
     */
    private PluralFormatter plurals;

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Retains the whole activity, so the next instance can read its PromoUtil and activation
        // flag in init.
        return this;
    }


    private void init(Bundle savedInstanceState) throws Exception {
        PromoEducationActivity previousInstance = (PromoEducationActivity) getLastCustomNonConfigurationInstance();
        // After a configuration change, the PromoUtil is reused and rebound to this activity so
        // its callbacks reach the live instance. mActivating carries over, so a second tap cannot
        // start activation twice; a test promo's delayed completion stays with the old instance,
        // so its flag does not carry over.
        if (previousInstance != null) {
            mPromoUtil = previousInstance.mPromoUtil;
            mActivating = previousInstance.mActivating && !previousInstance.mPromo.isTest;
            if (mPromoUtil != null) {
                mPromoUtil.setActivity(this);
            }
        } else {
            mPromoUtil = new PromoUtil();
        }

        promoManager = PromoCodeManager.getInstance(getApplicationContext());
        Intent intent = getIntent();
        String promoPrefix = intent.getStringExtra("promo_prefix");

        // Looks up the promo named by the "promo_prefix" extra; the fallbacks below apply only
        // when this finds none.
        mPromo = promoManager.getPromoByKey(promoPrefix);

        // A test promo is built only when no promo matched, the test service-level extra is
        // present and the app is online.
        if (mPromo == null && intent.hasExtra("TEST_SERVICE_LEVEL_EXTRA") && !Evernote.isOfflineMode()) {
            mPromo = PromoCodeManager.getInstance(this).createTestPromo(
                    ServiceLevel.findByValue(intent.getIntExtra("TEST_SERVICE_LEVEL_EXTRA", ServiceLevel.PLUS.getValue())));
        } else if (mPromo == null) {
            // If the account has no unused promos, get(0) throws. onCreate catches that, shows an
            // error toast and finishes.
            mPromo = PromoCodeManager.getInstance(this).getUnusedPromos(getAccount()).get(0);
        }

        // Throwing sends onCreate into its error path, which shows a toast and closes the page.
        if (mPromo == null) {
            logger.error("init - mPromo is null; finishing activity", null);
            throw new Exception("mPromo is null");
        }

        mPlusTier = mPromo.isPlus();

        mTitleView = (TextView) findViewById(R.id.offer_title);
        mDescView = (TextView) findViewById(R.id.offer_desc);
        mActivateButton = (TextView) findViewById(R.id.activate_button);
        mRemindLaterButton = (TextView) findViewById(R.id.remind_later_button);
        mBaseLayout = findViewById(R.id.base_layout);
        mSeparatorView = findViewById(R.id.feature_list_action_view_separator);
        mHeaderSeparatorView = findViewById(R.id.header_feature_list_separator);
        mAllSetView = findViewById(R.id.all_set);
        mBenefitsList = (LinearLayout) findViewById(R.id.list_of_benefits_view);

        if (mPromo.hasPoints()) {
            mTitleView.setText(getString(R.string.offer_education_title_points));
            // Points promos fill N with the point count and PARTNER with the title; for 500
            // points, N is "500".
            mDescView.setText(plurals.format(R.string.plural_offer_education_desc_points, "N", Integer.toString(mPromo.getPoints()), "PARTNER", String.valueOf(mPromo.title)));
            mActivateButton.setText(getString(R.string.get_points));
        } else {
            boolean isPlus = mPromo.isPlus();
            int title = isPlus ? R.string.offer_education_title_plus : R.string.offer_education_title_premium;
            mTitleView.setText(title);

            boolean isEmailPromo = mPromo.isEmailPromo();

            int descTemplate = isEmailPromo ? R.string.plural_offer_education_desc_email : R.string.plural_offer_education_desc_premium;
            // SUBSCRIPTION is "0" for Plus and "1" for Premium. For a 3-month Premium promo the
            // template gets N "3" and SUBSCRIPTION "1". String.valueOf turns a null title into
            // "null".
            mDescView.setText(plurals.format(getString(descTemplate),
                    "N", Integer.toString(mPromo.getMonths()),
                    "SUBSCRIPTION", isPlus ? "0" : "1",
                    "PARTNER", String.valueOf(mPromo.title)));

            // Email promos show a "got it" label instead of "activate", and the next check removes
            // their remind-later button.
            int button = isEmailPromo ? R.string.got_it : R.string.activate;
            mActivateButton.setText(getString(button));
        }

        if (mPromo.isEmailPromo()) {
            mRemindLaterButton.setVisibility(View.GONE);
        }

        mRemindLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the promo, records the dismissal in both trackers and leaves the page.
                mPromo.hide();
                Tracker.trackEvent("promotion", "partnership_offer", "not_now", 0);
                PromoUtil.trackUpgradeClick(mPromo, "dismissed_promotion", false);
                finish();
            }
        });

        mActivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackEvent("promotion", "partnership_offer", "activate", 0);
                PromoUtil.trackUpgradeClick(mPromo, "accepted_promotion", false);
                startActivation();
            }
        });

        mDestroyed = false;

        if (savedInstanceState != null) {
            // Restores the activated state; further down, a restored true rebuilds the finished
            // view instead of logging a new view.
            mActivated = savedInstanceState.getBoolean("promo_activated", false);
        }

        //color constants
        int mainColor = mPlusTier ? R.color.plus_tier_blue : R.color.premium_tier_green;
        int darkColor = mPlusTier ? R.color.plus_tier_blue_darker : R.color.premium_tier_green_darker;

        //set correct colors
        mBaseLayout.setBackgroundResource(mainColor);
        mSeparatorView.setBackgroundResource(mainColor);
        mHeaderSeparatorView.setBackgroundResource(darkColor);
        mAllSetView.setBackgroundResource(mainColor);
        mActivateButton.setTypeface(EvernoteFont.ROBOTO_MEDIUM.getTypeface(this));
        mActivateButton.setTextColor(getResources().getColor(mainColor));
        mRemindLaterButton.setTypeface(EvernoteFont.ROBOTO_MEDIUM.getTypeface(this));
        mRemindLaterButton.setTextColor(getResources().getColor(mainColor));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One list item per tier feature. Each is inflated against the list for its layout params
        // but not attached (false), then added explicitly.
        for (TierFeature feature : mPlusTier ? TierFeatures.getPlusFeatures() : TierFeatures.getPremiumFeatures()) {
            BaseFeatureListItem item = (BaseFeatureListItem) inflater.inflate(R.layout.tier_feature_new_list_item, mBenefitsList, false);
            item.bind(mPlusTier ? ServiceLevel.PLUS : ServiceLevel.PREMIUM, feature, null);
            mBenefitsList.addView(item);
        }

        // Calling activationDone again after recreation redraws the finished state. It also marks
        // the promo again and asks for another refresh.
        if (mActivated) {
            activationDone(getAccount().getAccountInfo());
        } else {
            PromoUtil.trackUpgradeClick(mPromo,
                    "saw_promotion", true);
        }

    }

    /**
     * Marks the promo activated, posts a refresh of the user and premium info through HandlerUtil,
     * and refreshes the message cards. It then switches the page to its finished state: the remind
     * button is hidden, the activate button becomes Done and finishes the page, and the all-set
     * view is shown. A failed refresh is only logged when debugging is on.
     */
    public void activationDone(@NonNull AccountInfo2 accountInfo) {
        if (PromoUtil.DEBUG_ENABLED) {
            logger.debug("activationDone - called", null);
        }

        PromoUtil.markPromoActivated(mPromo);
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SyncService.refreshUserAndPremiumInfo(EvernoteService.getSession(PromoEducationActivity.this,
                            accountInfo.getAccount().getAccountInfo()));
                } catch (Exception e) {
                    if (PromoUtil.DEBUG_ENABLED) {
                        logger.error("activationDone - exception thrown calling refreshUserAndPremiumInfo: ", e);
                    }
                }
            }
        });

        MessageManager.getInstance().refreshCardHolders();

        mActivated = true;
        mActivating = false;

        // Change done button
        mRemindLaterButton.setVisibility(View.GONE);
        mActivateButton.setText(R.string.done);

        // Gives the Done button a fixed width from the promo_done_button_width dimension and the
        // full height of its parent.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.promo_done_button_width), ViewGroup.LayoutParams.MATCH_PARENT);
        buttonLayoutParams.width = (int) getResources().getDimension(R.dimen.promo_done_button_width);
        mActivateButton.setLayoutParams(buttonLayoutParams);

        mActivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAllSetView.setVisibility(View.VISIBLE);
    }

    protected void startActivation() {
        // While one activation is in progress, further taps do nothing.
        if (mActivating) {
            return;
        }
        mActivating = true;
        // A test promo completes locally after 1000 ms with no server call, and it is skipped if
        // the page has been destroyed by then.
        if (mPromo.isTest) {
            mParentHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mDestroyed) {
                        activationDone(getAccount().getAccountInfo());
                    }
                }
            }, 1000);
            return;
        }
        // A non-empty code is passed as the "URL" extra to PromoWebActivity, whose result returns
        // under request 1.
        if (!TextUtils.isEmpty(mPromo.code)) {
            Intent launchWebActivity = new Intent(PromoEducationActivity.this, PromoWebActivity.class);
            launchWebActivity.putExtra("URL", mPromo.code);
            startActivityForResult(launchWebActivity, 1);
        } else {
            // Without a code, showPromo starts with mode 0, which is not one of the web-response
            // modes (those start at 1).
            mPromoUtil.showPromo(this, mPromo, 0);
        }
    }

    public boolean wasDestroyed() {
        return mDestroyed;
    }

    @Override
    public void finish() {
        // Every exit path, including the error path in onCreate, marks the promo page's card state
        // complete.
        MessageManager.getInstance().setDialogState(MessageCard.CardShowContext.PROMO_PAGE,
                MessageCard.CardState.COMPLETE);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((Activity.RESULT_OK == resultCode) &&
                1 == requestCode &&
                !isFinishing() &&
                !mDestroyed &&
                data.hasExtra("URL_RESPONSE")) {
            int mode = data.getIntExtra("URL_RESPONSE", 2) + 1; // the 1-based promo status (PromoUtil.ResultSwitchMap): 1 is success
            mPromoUtil.showPromo(this, mPromo, mode);
        } else {
            // A cancel, a missing response, or a page that is finishing or destroyed clears the
            // guard, so the user can tap activate again.
            mActivating = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resolved before super.onCreate and init, since init formats the description with it.
        plurals = ComponentResolver.INSTANCE.getFromContext(this, PluralFormatterProvider.class).getFormatter();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_education_layout);

        try {
            // Any exception from init, including a missing promo, is logged, shown as an error
            // toast and ends the page.
            init(savedInstanceState);
        } catch (Exception e) {
            logger.error("onCreate - exception thrown in init: ", e);
            ToastUtils.show(R.string.error,0,0);
            finish();
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            // Dialog 827 shows PromoUtil's promo code as the title and its text as the message.
            // For the network-unreachable message it adds a Retry button and relabels the negative
            // button Cancel; otherwise the only button is OK.
            case 827: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(mPromoUtil.promoCode).setMessage(mPromoUtil.promoText);
                int confirmTextId = R.string.ok;

                if (getString(R.string.network_is_unreachable).equals(mPromoUtil.promoText)) {
                    confirmTextId = R.string.retry;

                    builder.setPositiveButton(confirmTextId, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mPromoUtil.promoText = null;
                            // Clearing the guard first lets startActivation proceed instead of
                            // returning at once.
                            mActivating = false;
                            if (!isFinishing() && !mDestroyed) {
                                startActivation();
                            }
                        }
                    });

                    confirmTextId =  R.string.cancel;
                }

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Runs on back, and on the negative button through dialog.cancel().
                        // removeDialog drops the cached dialog so a later showing is rebuilt with
                        // fresh text. Exceptions while closing are ignored.
                        mPromoUtil.promoText = null;
                        try {
                            removeDialog(827);
                            finish();
                        } catch (Exception e) {
                        }
                    }
                });

                builder.setNegativeButton(confirmTextId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling runs the cancel listener above, which also finishes the page.
                        dialog.cancel();
                        mPromoUtil.promoText = null;
                    }
                });

                return builder.create();
            }

            case 828: {
                // Dialog 828 is an indeterminate progress dialog that the user cannot cancel or
                // dismiss by touching outside it.
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.processing));
                dialog.setIndeterminate(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                return dialog;
            }
              default: {
                return super.onCreateDialog(id);
            }
        }


    }

    @Override
    public void onDestroy() {
        // Set before super so late callbacks see the page as gone.
        mDestroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The status bar uses the darker shade of the tier color.
        if (mPlusTier) {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.plus_tier_blue_darker));
        } else {
            StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.premium_tier_green_darker));
        }

        // A promo that is already activated when the page resumes ends the page with a toast.
        if (mPromo != null && PromoUtil.isPromoActivated(mPromo)) {
            if (PromoUtil.DEBUG_ENABLED) {
                logger.warn("onResume - user hit sanity check with already activated promo; finishing activity", null);
            }
            ToastUtils.show(R.string.promotion_already_activated);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("promo_activated", mActivated);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs a page view on every start, including returns from the web page.
        Tracker.trackPageView("/partnership");
    }

    @Override
    protected void onStop() {
        super.onStop();


        // Once activated, leaving the page finishes it, so returning does not show it again.
        if (mActivated) {
            if (PromoUtil.DEBUG_ENABLED) {
                logger.debug("onStop - mActivated is true so finishing activity", null);
            }
            finish();
        }
    }
}
