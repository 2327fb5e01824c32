/*
 * Builds the promotion card for the message system from values in SessionManager. The user store
 * URL is the link followed on tap, and the note store URL is the card image. In dark mode the web
 * URL replaces that image, and the web URL is also the tracking label. The sync state serves as
 * the promotion id. The card is offered when a link exists, and building its view also requires
 * perk cards to be enabled on the account. The static shouldShown flag records whether the last
 * build or dismissal left the card visible, and dismissing blocks the card and records the
 * promotion id as clicked.
 */
package com.evernote.messages.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.evernote.AppPrefs;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.SessionManager;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.BaseMessageCard;
import com.evernote.messages.CardProducer;
import com.evernote.messages.CardViewCreator;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.ui.WebActivity;
import com.obnevio.R;
import com.obnevio.utils.DarkModeUtils;

import deeplink.DeepLinkHelper;

import logging2.Logger2;

/**
 * Produces PROMOTION_CARD from URLs and values held in SessionManager. The text, icon and
 * action getters return null or 0 because the card uses its own view.
 */
public class PromotionCardProducer implements CardProducer
{


    protected static final Logger2 LOGGER = Logger2.forClass(PromotionCardProducer.class);

    public static final String PROMOTION_CARD_CN = "promotion_card_cn";
    /**
     * Public, static and shared by all instances; it is written by getCustomCard, the card view
     * constructor and dismissPromotionCard.
     */
    public static boolean shouldShown = false;

    public PromotionCardProducer()
    {

    }

    /**
     * 是否是Mini模式 默认为否
     */
    private boolean isCardTypeMini = false;

    @Override
    public void updateStatus(MessageManager messageManager, Account2 account, MessageCard.CardKey cardKey,
                             Context context)
    {

    }

    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCard.CardType cardType)
    {
        LOGGER.error("PROMOTION wantToShow", null);
        if (account == null)
        {
            return false;
        }
        // Only a null URL counts as missing here, while getCustomCard also rejects an empty one.
        return SessionManager.getInstance().getUserStoreUrl() != null;
    }

    @Override
    public void shown(Context context, Account2 account, MessageCard.CardType cardType)
    {

    }

    @Override
    public void dismissed(Context context, Account2 account, MessageCard.CardType cardType,
                          boolean b)
    {

    }

    @Override
    public CardViewCreator.CardSource getCardActions(Activity activity, Account2 account,
                                                      MessageCard.CardType cardType)
    {
        return null;
    }

    @Override
    public String getTitle(Context context, Account2 account, MessageCard.CardType cardType)
    {
        return null;
    }

    @Override
    public String getBody(Context context, Account2 account, MessageCard.CardType cardType)
    {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, Account2 account,
                                           MessageCard.CardType cardType)
    {
        return null;
    }

    @Override
    public int getIcon(Context context, Account2 account, MessageCard.CardType cardType)
    {
        return 0;
    }


    /**
     * get Card Custom view
     */
    @Override
    public CardViewCreator getCustomCard(Activity activity, Account2 account,
                                         MessageCard.CardType cardType) throws Exception
    {
        // account is dereferenced without a null check, unlike in wantToShow.
        if (!account.getAccountInfo().isPerkCardEnabled())
        {
            return null;
        }

        // Other card types get no view.
        if (cardType == MessageCard.CardType.PROMOTION_CARD)
        {
            if (TextUtils.isEmpty(SessionManager.getInstance().getUserStoreUrl()))
            {
                // 无链接则不显示该卡片
                shouldShown = false;
                return null;
            }
            shouldShown = true;
            return new PromotionCardView(activity, account, cardType);
        }
        return null;
    }

    private class PromotionCardView extends BaseMessageCard
    {

        public PromotionCardView(Activity activity, Account2 account,
                                 MessageCard.CardType cardType) throws Exception
        {
            super(activity, account, cardType);
            LOGGER.error("PROMOTION produce", null);
            EvernoteService.getSessionForAccount(account);
            // A sync state of 0 means no promotion, so shouldShown is set to false, but the view
            // object is still built and returned.
            if (SessionManager.getInstance().getSyncState() == 0)
            {
                shouldShown = false;
            }
            else
            {
                shouldShown = true;
                LOGGER.error("PromotionCard produce successfully", null);
                LOGGER.error(
                        "Promotion pid is " + SessionManager.getInstance().getSyncState(),
                        null);
                try
                {
                    // The image file name encodes width and height. For example, a note store URL
                    // ending in 750_200.png gives 750/200 = 3.75 > 3.5, so the card is mini, while
                    // 750_300 gives 2.5 and is not. A parse failure leaves isCardTypeMini
                    // unchanged.
                    final String[] wh = widthAndHeight(
                            SessionManager.getInstance().getNoteStoreUrl());
                    isCardTypeMini = Integer.parseInt(wh[0]) * 1F / Integer.parseInt(wh[1]) > 3.5F;
                }
                catch (Exception e)
                {
                    LOGGER.error("get isCardTypeMini error:" + e, null);
                }
            }
        }

        /**
         * Set to the activity in createView and used by the click handlers to start intents.
         */
        private Context context;

        @Override
        public View createView(Context context, final AccountInfo2 accountInfo, ViewGroup parent)
        {
            // The activity, not the context argument, is kept for Glide and for starting intents;
            // the layout itself is inflated from the argument.
            this.context = activity;
            View hvaCardLayout = View.inflate(context, R.layout.promotion_card_layout, null);

            try
            {
                // 先显示默认图片
                Glide.with(this.context).asBitmap().load(R.raw.promotion_main_image)
                        .into((ImageView) hvaCardLayout.findViewById(R.id.promotion_main_image));

                // The bundled image loads first so the view shows something before the remote
                // image arrives in the same ImageView.
                String imageUrl = SessionManager.getInstance().getNoteStoreUrl();
                String webUrl = SessionManager.getInstance().getWebUrl();

                //需要根据夜间模式切换图片.
                if (DarkModeUtils.isDarkMode() && !TextUtils.isEmpty(webUrl))
                {
                    imageUrl = webUrl;
                }

                ImageView promotionMainImage = hvaCardLayout.findViewById(
                        R.id.promotion_main_image);
                // 按图片文件名中的宽高设置比例
                try
                {
                    ConstraintLayout.LayoutParams layoutParams = ((ConstraintLayout.LayoutParams) promotionMainImage.getLayoutParams());
                    // Uses the same file-name parsing as the constructor, so a URL ending in
                    // 750_200.png sets the ratio to "750:200". A failure only prints the stack
                    // trace and keeps the layout's own ratio.
                    final String[] wh = widthAndHeight(imageUrl);
                    layoutParams.dimensionRatio = wh[0] + ":" + wh[1];
                    promotionMainImage.setLayoutParams(layoutParams);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                Glide.with(this.context).asBitmap().load(Uri.parse(
                        imageUrl)).into((ImageView) hvaCardLayout.findViewById(R.id.promotion_main_image));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            hvaCardLayout.findViewById(R.id.promotion_card_close)
                    .setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Close dismisses and blocks the card, then tracks with the web URL as
                            // the label; the event name depends on whether the card is mini.
                            dismissPromotionCard(accountInfo.getAccount());
                            Tracker.trackEvent("perk_card", isCardTypeMini ? "close_perk_card_mini" : "close_perk_card", SessionManager.getInstance().getWebUrl(), null);
                        }
                    });

            hvaCardLayout.findViewById(R.id.promotion_main_image)
                    .setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            LOGGER.error("PROMOTION CARD is clicked and url is " + SessionManager.getInstance().getUserStoreUrl(), null);
                            Tracker.trackEvent("perk_card", isCardTypeMini ? "click_perk_card_mini" : "click_btn_perk_card", SessionManager.getInstance().getWebUrl(), null);

                            // With no link, the click is tracked but nothing else happens and the
                            // card stays.
                            if (SessionManager.getInstance().getUserStoreUrl() == null)
                            {
                                return;
                            }

                            String dl = SessionManager.getInstance().getUserStoreUrl();
                            Intent intent;

                            // A supported deep link becomes an in-app intent. Any other URL opens
                            // WebActivity with the web URL and whether the link can be shared.
                            if (DeepLinkHelper.isDeepLinkSupported(dl))
                            {
                                intent = DeepLinkHelper.getIntentForDeepLink(accountInfo.getAccount(), PromotionCardView.this.context, dl);
                            }
                            else
                            {
                                intent = WebActivity.createPromoShareIntent(PromotionCardView.this.context, Uri.parse(dl), SessionManager.getInstance().getWebUrl(), WebActivity.canShare(dl));
                            }

                            // The card is dismissed before the intent is checked, so it is blocked
                            // even when no intent is started.
                            dismissPromotionCard(accountInfo.getAccount());

                            if (intent != null)
                            {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PromotionCardView.this.context.startActivity(intent);
                            }
                            else
                            {
                                LOGGER.error("PromotionMainImageClick - deep link branch returned a null intent", null);
                            }
                        }
                    });

            return hvaCardLayout;
        }
    }

    /**
     * 解析出图片宽高
     */
    private String[] widthAndHeight(String contentUrl) throws RuntimeException
    {
        // Takes the last path segment, drops everything from the first dot and splits on
        // underscores, so a URL ending in /a/750_200.png gives ["750", "200"]. A name without an
        // underscore gives one element, and reading index 1 then throws
        // ArrayIndexOutOfBoundsException, which both callers catch.
        String path = contentUrl.split("/")[contentUrl.split("/").length - 1];
        String fileName = path.split("\\.")[0];
        return fileName.split("_");
    }

    public void dismissPromotionCard(Account2 account)
    {
        // Hides the card now, sets its state to BLOCKED, and adds the current promotion id (the
        // sync state) to the clicked ids table before clearing shouldShown.
        MessageManager.getInstance().dismissCardNow(account, MessageCard.CardType.PROMOTION_CARD, true);
        MessageManager.getInstance().setMessageState(MessageCard.CardType.PROMOTION_CARD, MessageCard.CardState.BLOCKED, false);
        AppPrefs.promoClickedIdsTable.add(String.valueOf(SessionManager.getInstance().getSyncState()));
        shouldShown = false;
    }
}
