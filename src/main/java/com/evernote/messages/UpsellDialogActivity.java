package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evernote.AppPreferences;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.font.EvernoteFont;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.QuotaInfo;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.ui.widget.CustomFontSpan;
import com.evernote.util.AccountUtils;
import com.evernote.util.DesktopUtil;
import com.obnevio.R;
import com.obnevio.paywall.dialog.AiPayWallHelper;

import logging2.Logger2;
import app.image.ServiceLevel;
import paywall.PayWallDiscountHelper;

/**
 * A dialog shown to encourage users to upgrade.
 * NOTE: onCreate calls finish() when the user isn't eligible for the requested upsell.
 */
public class UpsellDialogActivity extends MaterialLargeDialogActivity
{

    protected static final Logger2 LOGGER = Logger2.forClass(UpsellDialogActivity.class);

    /**
     * Shared by all instances of this activity.
     */
    private static boolean sIsShowingDialog = false;

    public static synchronized boolean isShowingDialog()
    {
        return sIsShowingDialog;
    }

    public static synchronized void setShowingDialog(boolean isShowing)
    {
        sIsShowingDialog = isShowing;
    }


    /**
     * Computed once when the class loads; it gates only the debug logging in this class.
     */
    private static final boolean sIsDebug = !Evernote.isOfflineMode();

    private MessageCard.CardShowContext mDialogType;

    protected String mTrackingId;

    protected String mTrackingContext;

    /**
     * The quota upsell is shown if it wasn't dismissed, the user is eligible for promotions
     * and has at least 10 notes.
     *
     * @param account the account info
     * @return true if the quota upsell may be shown
     */
    protected static boolean isQuotaUpsellEligible(@NonNull AccountInfo2 account){
        boolean dialogStateOkay = MessageManager.getInstance().getMessageState(MessageCard.CardShowContext.QUOTA_UPSELL) != MessageCard.CardState.DISMISSED;
        // The count check is inclusive: 10 notes qualifies and 9 does not.
        boolean hasOver10Notes = account.getNoteCount() >= 10;

        if (sIsDebug)
        {
            LOGGER.debug("showQuotaUpsell - dialogStateOkay = " + dialogStateOkay +
                    "; isUserEligibleForPromotion = " + account.isEligibleForPromotion() +
                    "; hasOver10Notes = " + hasOver10Notes, null);
        }

        return dialogStateOkay && account.isEligibleForPromotion() && hasOver10Notes;
    }

    /**
     * See if the user is close to the quota and show them an upgrade dialog.
     *
     * @param caller  The calling context.
     * @param account the current account
     * @return always false
     */
    public static boolean showQuotaUpsellDialog(Context caller, Account2 account, MessageTrigger.TriggerPoint triggerPoint)
    {
        if (account == null)
        {
            if (AccountUtils.features().isEnabled())
            {
                LOGGER.debug("showQuotaUpsellDialog - account info is null", null);
            }

            return false;
        }

        boolean okayToShow;
        if (sIsShowingDialog)
        {
            if (sIsDebug)
            {
                LOGGER.debug("okayToShowUpsell - sIsShowingDialog is true; returning false", null);
            }
            okayToShow = false;
        }
        else
        {
            okayToShow = DesktopUtil.hasSessionCountElapsed(account, "SESSION_COUNT_WHEN_SHOWING_LAST_UPSELL");
        }

        if (!okayToShow)
        {
            if (AccountUtils.features().isEnabled())
            {
                LOGGER.debug("showQuotaUpsellDialog - okayToShowQuotaUpsell returned false; aborting", null);
            }

            return false;
        }

        final MessageManager messageManager = MessageManager.getInstance();

        if (isQuotaUpsellEligible(account.getAccountInfo()))
        {
            // The current session count is saved before showing, so the next session-count check
            // is measured from this upsell.
            AppPreferences.save("SESSION_COUNT_WHEN_SHOWING_LAST_UPSELL", account.getAsyncExecutor().getSessionCount());

            // The flag is raised before showDialog, so a call made while this one is still
            // launching bails out.
            sIsShowingDialog = true;

            if (sIsDebug)
            {
                LOGGER.debug("showQuotaUpsellDialog - showing QUOTA_UPSELL dialog", null);
            }

            messageManager.showDialog(caller, account, MessageCard.CardShowContext.QUOTA_UPSELL, triggerPoint);

            return false;
        }

        if (sIsDebug)
        {
            LOGGER.debug("showQuotaUpsellDialog - showQuotaUpsell() returned false; not showing upsell", null);
        }

        return false;

    }

    /**
     * The search upsell is shown if it wasn't dismissed and the deep search paywall isn't due.
     *
     * @return true if the search upsell may be shown
     */
    protected static boolean isSearchUpsellEligible(){
        final MessageManager messageManager = MessageManager.getInstance();

        final boolean dialogStateOkay = messageManager.getMessageState(MessageCard.CardShowContext.SEARCH_UPSELL) != MessageCard.CardState.DISMISSED;

        if (sIsDebug)
        {
            LOGGER.debug("showSearchUpsell - dialogStateOkay = " + dialogStateOkay +
                    "; isUserEligibleForPromotion = " + !AiPayWallHelper.INSTANCE.shouldShowDeepSearchPayWall(), null);
        }

        return dialogStateOkay && !AiPayWallHelper.INSTANCE.shouldShowDeepSearchPayWall();
    }

    /**
     * Checks run in this order: null account, then the searchUpsellDialogEnabled pref, then the
     * already-showing flag, then the global cool-down, then eligibility. Like the quota method, it
     * always returns false.
     */
    public static boolean showSearchUpsellDialog(FragmentActivity caller, Account2 account, FragmentManager fragmentManager, MessageTrigger.TriggerPoint triggerPoint)
    {
        if (account == null)
        {
            if (AccountUtils.features().isEnabled())
            {
                LOGGER.debug("showSearchUpsellDialog - account info is null", null);
            }

            return false;
        }

        if (!AppPrefs.searchUpsellDialogEnabled.getValue())
        {
            return false;
        }

        if (sIsShowingDialog)
        {
            // If we already have a dialog show, don't show another upsell dialog
            if (sIsDebug)
            {
                LOGGER.debug("showSearchUpsellDialog - sIsShowingDialog is true; returning false", null);
            }
            return false;
        }

        if (!DesktopUtil.hasGlobalCoolDownElapsed())
        {
            //if haven't elapsed global cool down time
            if (sIsDebug) LOGGER.debug("showSearchUpsellDialog - hasn't elapsed global cool down yet, return false", null);
            return false;
        }

        account.getAccountInfo();

        if (isSearchUpsellEligible())
        {
            sIsShowingDialog = true;

            if (sIsDebug)
            {
                LOGGER.debug("showSearchUpsellDialog - showing SEARCH_UPSELL dialog", null);
            }
            //Update global cool down
            AppPrefs.docSearchGlobalCoolDownTime.markNow();

            AccountInfo2 accountInfo = AccountUtils.accountManager().getCurrentAccount().getAccountInfo();
            // Doc-search paywall users get the deep search paywall with the doc-search tracking
            // context instead of SEARCH_UPSELL.
            if (accountInfo.canShowDeepSearchPayWall()) {
                AiPayWallHelper.INSTANCE.showDeepSearchPayWallDefault(caller, fragmentManager, "ctxt_docsearch_dialog_attach");
                return false;
            }

            MessageManager.getInstance().showDialog(caller, account, MessageCard.CardShowContext.SEARCH_UPSELL, triggerPoint);

            return false;
        }

        if (sIsDebug)
        {
            LOGGER.debug("showSearchUpsellDialog - showSearchUpsell() returned false; not showing upsell", null);
        }

        return false;
    }

    /**
     * Any dismissal through this path is tracked as "dismissed_upsell". The accept button bypasses
     * this override to avoid that event.
     */
    @Override
    protected void dismissDialog()
    {
        super.dismissDialog();
        sIsShowingDialog = false;
        Tracker.trackEvent(mTrackingId, "dismissed_upsell", mTrackingContext);
    }


    @Override
    public MessageCard.CardShowContext getDismissEvent()
    {
        return mDialogType;
    }


    /**
     * A helper to handle upsell dismissal
     */
    protected void onUpsellDismissed(boolean isUnexpected)
    {
        sIsShowingDialog = false;
        if (isUnexpected)
        {
            Tracker.trackEvent(mTrackingId, "dismissed_upsell", mTrackingContext);
        }
    }

    /**
     * If we can't resolve the intent data to know which dialog to show, we finish.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String dialogId = null;

        if (getIntent() != null)
        {
            dialogId = getIntent().getStringExtra("EXTRA_DIALOG");
            LOGGER.debug("onCreate with intent EXTRA_DIALOG: " + dialogId, null);
        }

        // Eligibility is checked again at creation. If EXTRA_DIALOG is missing, unknown, or names
        // an upsell that is no longer eligible, the activity finishes without showing anything.
        // Search is tested before quota.
        final boolean searchRequested = MessageCard.CardShowContext.SEARCH_UPSELL.name().equals(dialogId);
        if (searchRequested)
        {
            getAccount().getAccountInfo();
        }

        if (searchRequested && isSearchUpsellEligible())
        {
            mDialogType = MessageCard.CardShowContext.SEARCH_UPSELL;
        }
        else if (MessageCard.CardShowContext.QUOTA_UPSELL.name().equals(dialogId) && isQuotaUpsellEligible(getAccount().getAccountInfo()))
        {
            mDialogType = MessageCard.CardShowContext.QUOTA_UPSELL;
        }
        else
        {
            LOGGER.info("Not eligible for upsell, should not show dialog, finish activity.", null);
            finish();
            return;
        }

        final boolean isSearchUpsell = mDialogType == MessageCard.CardShowContext.SEARCH_UPSELL;

        AccountInfo2 info = getAccount().getAccountInfo();

        // Search always upsells Premium; quota upsells Premium to Plus users or above 25, else Plus
        final ServiceLevel tier = isSearchUpsell ? ServiceLevel.PREMIUM : info.getServiceLevel() == ServiceLevel.PLUS ||
                QuotaInfo.of(info).getUsagePercent() > 25 ? ServiceLevel.PREMIUM : ServiceLevel.PLUS;

        final int bgColor = tier == ServiceLevel.PREMIUM ? R.color.v6_green : R.color.upsell_plus_dialog_bg;

        // The tracking context is chosen per upsell and tier below. It must be set before
        // "saw_upsell" is tracked.
        mTrackingId = Tracker.getCategory(getAccount().getAccountType());

        int highlightedTextRes = R.string.upsell_dialog_message_hightlight_premium;
        int coverImageResId;
        int titleResId;
        int messageResId;
        String buttonActionText;
        String promotionCode;

        if (isSearchUpsell)
        {
            coverImageResId = R.raw.search_docs;
            titleResId = R.string.search_upsell_dialog_title;
            messageResId = R.string.search_upsell_dialog_text;
            mTrackingContext = "ctxt_docsearch_dialog_attach";
            buttonActionText = PayWallDiscountHelper.getDiscountText("paywall_discount_doc_search");
            promotionCode = PayWallDiscountHelper.getPromotionCode("paywall_discount_doc_search");
        }
        else
        {
            titleResId = R.string.quota_upsell_dialog_title;
            if (tier == ServiceLevel.PREMIUM)
            {
                coverImageResId = R.raw.upsell_quota_premium;
                messageResId = R.string.quota_upsell_premium_dialog_text;
                mTrackingContext = "ctxt_nearquota_dialog_attach_premium";
            }
            else
            {
                coverImageResId = R.raw.upsell_quota_plus;
                mTrackingContext = "ctxt_nearquota_dialog_attach_plus";
                highlightedTextRes = R.string.upsell_dialog_message_hightlight_plus;
                messageResId = R.string.quota_upsell_plus_dialog_text;
            }
            buttonActionText = PayWallDiscountHelper.getDiscountText("paywall_discount_quota");
            promotionCode = PayWallDiscountHelper.getPromotionCode("paywall_discount_quota");
        }

        // An empty discount text falls back to the plain upgrade label.
        if (TextUtils.isEmpty(buttonActionText)){
            // fall back to the plain upgrade label
            buttonActionText = getString(R.string.upgrade);
        }
        // A non-empty promotion code replaces the tracking context. It is then used in every
        // tracking event and in the tier carousel intent.
        if (!TextUtils.isEmpty(promotionCode)) {
            mTrackingContext = promotionCode;
        }

        setCoverBackground(getResources().getColor(bgColor));

        setCoverImageResource(coverImageResId);

        // The cover image is resized to the upsell icon dimensions, and its top and bottom margins
        // are cleared.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) coverImage.getLayoutParams();
        params.width = (int) getResources().getDimension(R.dimen.upsell_icon_width);
        params.height = (int) getResources().getDimension(R.dimen.upsell_icon_height);

        params.topMargin = 0;
        params.bottomMargin = 0;

        coverImage.setLayoutParams(params);

        final TextView title = setDialogTitle(titleResId);
        title.setTypeface(EvernoteFont.ROBOTO_REGULAR.getTypeface(this));
        title.setTextAppearance(this, R.style.upsell_dialog_title);

        // The message string is formatted with the upload limit of the chosen tier, and the
        // highlighted part is styled bold.
        final TextView info2 = setFormattedMessage(
                getString(messageResId, AppPreferences.AccountLimitsCache.formatUploadLimit(tier)),
                highlightedTextRes,
                new CustomFontSpan(this, R.style.upsell_dialog_message),
                new CustomFontSpan(this, R.style.upsell_dialog_message_bold));

        info2.setTypeface(EvernoteFont.ROBOTO_REGULAR.getTypeface(this));

        Tracker.trackEvent(mTrackingId, "saw_upsell", mTrackingContext);

        setNegativeButton(R.string.card_not_now, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismissDialog();
            }
        });
        setPositiveButtonText(buttonActionText, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Tracker.trackEvent(mTrackingId, "accepted_upsell", mTrackingContext);
                final String actionText = isSearchUpsell ? "SEARCH" : "QUOTA_LEVEL";
                Intent panelIntent = NewTierCarouselActivity.newIntent(getAccount(), UpsellDialogActivity.this, true, tier, mTrackingContext);
                NewTierCarouselActivity.addHighlightedFeatureToIntent(panelIntent, actionText);
                startActivity(panelIntent);
                // super.dismissDialog() skips this class's override, which would also track
                // "dismissed_upsell". onUpsellDismissed(false) then clears the flag without
                // tracking, because "accepted_upsell" was already tracked.
                UpsellDialogActivity.super.dismissDialog();
                onUpsellDismissed(false);
            }
        });
    }

    /**
     * Decides whether the quota upsell dialog will be shown.
     */
    public static class QuotaUpsellDialogProducer implements MessageTrigger{

        /**
         * Show the quota upsell dialog.
         *
         * @param context The context of the calling Activity
         * @return true
         */
        @Override
        public boolean showDialog(Context context, @NonNull Account2 account, MessageCard.CardShowContext.CardShowInfo triggerPayload)
        {
            final IntentBuilder intentBuilder = new IntentBuilder(UpsellDialogActivity.class);
            intentBuilder.putStringExtra("EXTRA_DIALOG",
                                         MessageCard.CardShowContext.QUOTA_UPSELL.name());
            intentBuilder.start(context);
            return true;
        }

        /**
         * Check whether it wants to show the dialog.
         *
         * @param context Context of the calling code
         * @param account Account for the calling code
         * @return true if it wants to show, false if it doesn't.
         */
        @Override
        public boolean wantToShow(Context context, @NonNull Account2 account,
                                  TriggerPoint trigger)
        {
            // Only the quota eligibility rules apply here; the session-count gap and the showing
            // flag are checked only in showQuotaUpsellDialog.
            return UpsellDialogActivity.isQuotaUpsellEligible(account.getAccountInfo());
        }

        @Override
        public void updateStatus(MessageManager man, Account2 account, MessageCard.CardKey key,
                                 Context context)
        {
            // do nothing here
        }

    }

    /**
     * Decides whether the search upsell dialog will be shown.
     */
    public static class SearchUpsellDialogProducer implements MessageTrigger{

        /**
         * Show the search upsell dialog, or the AI pack container instead.
         *
         * @param context The context of the calling Activity
         * @return true
         */
        @Override
        public boolean showDialog(Context context, @NonNull Account2 account, MessageCard.CardShowContext.CardShowInfo triggerPayload)
        {
            // When isChinaAccount() is true, the AI pack container is shown on the foreground activity
            // instead of starting this activity.
            if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
                AiPayWallHelper.INSTANCE.showAiPackContainer(AccountUtils.visibility().getCurrentActivity());
            } else {
                final IntentBuilder intentBuilder = new IntentBuilder(UpsellDialogActivity.class);
                intentBuilder.putStringExtra("EXTRA_DIALOG",
                                             MessageCard.CardShowContext.SEARCH_UPSELL.name());
                intentBuilder.start(context);
            }
            return true;
        }

        /**
         * Check whether it wants to show the dialog.
         *
         * @param context Context of the calling code
         * @param account Account for the calling code
         * @return true if it wants to show, false if it doesn't.
         */
        @Override
        public boolean wantToShow(Context context, @NonNull Account2 account,
                                  TriggerPoint trigger)
        {
            account.getAccountInfo();
            return UpsellDialogActivity.isSearchUpsellEligible();
        }

        @Override
        public void updateStatus(MessageManager man, Account2 account, MessageCard.CardKey key,
                                 Context context)
        {
            // do nothing here
        }

    }
}
