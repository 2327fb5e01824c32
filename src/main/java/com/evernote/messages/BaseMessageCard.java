/*
 * Builds one message card view from a layout, filling a colored top bar, an icon, a title, a body,
 * an optional dismiss button and up to two action buttons. Content comes either from resource ids
 * and text passed to the constructors, or from a card type whose CardProducer fills in any missing
 * icon, title or body and supplies the actions. The setters change fields that inflateView reads,
 * so they must be called before the view is built. setDismissible is the exception, because it
 * also updates a dismiss button that is already inflated. Clicks send dismissal to a custom
 * action, the MessageManager or the attached dialog, and action clicks are reported to the
 * Tracker.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.CustomFontSpan;
import com.evernote.util.StringUtils2;
import com.evernote.util.SvgImageCache;
import com.obnevio.R;

public class BaseMessageCard implements CardViewCreator
{

    /**
     * Resource ids from the card type win. The producer is asked for the icon, title or body only
     * when the matching id is zero or negative, and it always supplies the card actions. A null
     * card type, or one with priority 0, returns early and leaves every content field unset.
     */
    public BaseMessageCard(Activity activity, Account2 account, MessageCard.CardType messagecard)
        throws Exception
    {
        this(activity, account);
        iconWidthPx = 0;
        iconHeightPx = 0;
        dismissible = true;
        titleGravity = 0;
        bodyGravity = 0;
        message = messagecard;
        if(messagecard == null)
            return;
        if(messagecard.getPriority() == 0)
            return;
        iconRes = messagecard.getIcon();
        titleRes = messagecard.getTitle();
        bodyRes = messagecard.getBody();
        cardProducer = messagecard.getCardProducer();
        if(cardProducer != null)
        {
            if(iconRes <= 0)
                iconRes = cardProducer.getIcon(activity, account, messagecard);
            if(titleRes <= 0)
                titleText = cardProducer.getTitle(activity, account, messagecard);
            if(bodyRes <= 0)
                bodyText = cardProducer.getBody(activity, account, messagecard);
            cardActions = cardProducer.getCardActions(activity, account, messagecard);
        }
    }

    /**
     * Shared by every public constructor: it sets the defaults and caches the activity's
     * Resources, which inflateView uses to resolve colors.
     */
    private BaseMessageCard(Activity activity, Account2 account)
    {
        iconWidthPx = 0;
        iconHeightPx = 0;
        dismissible = true;
        titleGravity = 0;
        bodyGravity = 0;
        resources = activity.getResources();
        this.account = account;
        this.activity = activity;
    }

    public BaseMessageCard(Activity activity, Account2 account, @StringRes int titleRes, @StringRes int bodyRes, int iconRes)
    {
        this(activity, account);
        this.titleRes = titleRes;
        this.bodyRes = bodyRes;
        this.iconRes = iconRes;
        // -1 fails the later backgroundColorRes > 0 test, so this field puts no color on the bar.
        backgroundColorRes = -1;
    }

    public BaseMessageCard(Activity activity, Account2 account, @StringRes int titleRes, @StringRes int bodyRes, int iconRes, @ColorRes int backgroundColorRes)
    {
        this(activity, account);
        this.titleRes = titleRes;
        this.bodyRes = bodyRes;
        this.iconRes = iconRes;
        this.backgroundColorRes = backgroundColorRes;
    }

    /**
     * A nonzero layoutRes here overrides the display-type choice in getLayoutRes. The title is
     * literal text, while the body is still a resource id.
     */
    public BaseMessageCard(Activity activity, Account2 account, @LayoutRes int layoutRes, String titleText, @StringRes int bodyRes, int iconRes)
    {
        this(activity, account);
        this.layoutRes = layoutRes;
        this.titleText = titleText;
        this.bodyRes = bodyRes;
        this.iconRes = iconRes;
    }

    // Shows the body with the highlight text emphasized, or the body as HTML when there is nothing to highlight.
    public static void setBodyText(Context context, TextView textview, String body, String highlight)
    {
        // Highlighting needs both strings to be non-empty. A body with an empty highlight goes
        // through Html.fromHtml, and an empty or null body clears the view.
        if(!TextUtils.isEmpty(body) && !TextUtils.isEmpty(highlight))
        {
            textview.setText(StringUtils2.highlightText(body, highlight, new CustomFontSpan(context, R.style.message_card_body), new CustomFontSpan(context, R.style.message_card_body_bold)));
            return;
        }
        if(!TextUtils.isEmpty(body))
        {
            textview.setText(Html.fromHtml(body));
            return;
        } else
        {
            textview.setText("");
            return;
        }
    }

    /**
     * Checked in order: an explicit layoutRes, then the card type's display type, then large
     * centered as the fallback. The fallback also covers a null message and any other display
     * type.
     */
    @LayoutRes
    protected int getLayoutRes()
    {
        if(layoutRes != 0)
            return layoutRes;
        if(message != null)
        {
            if(message.getType() == MessageCard.DisplayType.SMALL)
                return R.layout.small_message_card;
            if(message.getType() == MessageCard.DisplayType.LARGE_CENTERED)
                return R.layout.large_message_card_centered;
            if(message.getType() == MessageCard.DisplayType.LARGE_BOTTOM_ALIGNED)
                return R.layout.large_message_card_bottom_aligned;
        }
        return R.layout.large_message_card_centered;
    }

    @Override
    public View createView(Context context, AccountInfo2 accountinfo2, ViewGroup viewgroup)
    {
        return inflateView(context, accountinfo2, null, viewgroup);
    }

    public View inflateView(Context context, AccountInfo2 accountinfo2, View view, ViewGroup viewgroup)
    {
        // Inflates with the activity rather than the context argument, with attachToRoot false so
        // the caller adds the view. The layout must contain top_color_bar, title, icon and body
        // views, because those lookups are used without null checks.
        View cardView = LayoutInflater.from(activity).inflate(getLayoutRes(), viewgroup, false);
        cardView.setBackgroundResource(R.drawable.message_card_bg);
        View colorBar = cardView.findViewById(R.id.top_color_bar);
        // The card type's color wins over backgroundColorRes. If neither is positive,
        // backgroundColor keeps the value from an earlier inflation, or 0 (fully transparent) the
        // first time. A resolved color of -1 is 0xFFFFFFFF, opaque white, and is swapped for the
        // transparent color.
        if(message != null && message.getBgColor() > 0)
        {
            int color = resources.getColor(message.getBgColor());
            if(color == -1)
                backgroundColor = resources.getColor(R.color.transparent);
            else
                backgroundColor = color;
        } else
        if(backgroundColorRes > 0)
        {
            backgroundColor = resources.getColor(backgroundColorRes);
        }
        Drawable background = colorBar.getBackground();
        // Only a GradientDrawable bar background is recolored; any other drawable keeps its own
        // color.
        if(background instanceof GradientDrawable)
            ((GradientDrawable)background).setColor(backgroundColor);
        dismissButton = cardView.findViewById(R.id.dismiss);
        // 8 is View.GONE.
        if(dismissButton != null && !dismissible)
            dismissButton.setVisibility(8);
        TextView titleView = (TextView)cardView.findViewById(R.id.title);
        ImageView iconView = (ImageView)cardView.findViewById(R.id.icon);
        if(iconRes > 0)
        {
            // When useIconResource has set iconIsResource, a plain drawable is loaded. Otherwise
            // iconRes is treated as an SVG and loaded at the size worked out below.
            if(iconIsResource)
            {
                iconView.setImageResource(iconRes);
            } else
            {
                ViewGroup.LayoutParams layoutparams = iconView.getLayoutParams();
                // Values from setIconSizePx go through dpToPx, so 24 and 24 become the device's
                // pixel size for 24dp. Without them, each positive part of the card type's size
                // pair overrides the layout's width or height, and a non-positive part leaves it
                // unchanged.
                if(iconWidthPx > 0 && iconHeightPx > 0)
                {
                    layoutparams.width = DisplayUtils.dpToPx(iconWidthPx);
                    layoutparams.height = DisplayUtils.dpToPx(iconHeightPx);
                } else
                if(message != null)
                {
                    Pair iconSize = message.getIconWidthHeightPx(activity);
                    if(((Integer)iconSize.first).intValue() > 0)
                        layoutparams.width = (Integer)iconSize.first;
                    if(((Integer)iconSize.second).intValue() > 0)
                        layoutparams.height = (Integer)iconSize.second;
                }
                SvgImageCache.loadSvgIntoView(iconView, iconRes, layoutparams.width, layoutparams.height, activity);
            }
        }
        int visibility;
        // 0 is View.VISIBLE. With no icon the view is set to GONE, so it takes no space.
        if(iconRes > 0)
            visibility = 0;
        else
            visibility = 8;
        iconView.setVisibility(visibility);
        String title;
        // A positive resource id beats literal text. With neither, the title is null and the view
        // shows nothing.
        if(titleRes > 0)
            title = activity.getString(titleRes);
        else
            title = titleText;
        titleView.setText(title);
        if(titleGravity != 0)
            titleView.setGravity(titleGravity);
        TextView bodyView = (TextView)cardView.findViewById(R.id.body);
        String body;
        if(bodyRes > 0)
            body = activity.getString(bodyRes);
        else
            body = bodyText;
        String highlight;
        // The highlight comes only from the producer. Cards without one get "", so setBodyText
        // falls back to HTML.
        if(cardProducer != null)
            highlight = cardProducer.getHighlightableBodyText(activity, account, message);
        else
            highlight = "";
        setBodyText(activity, bodyView, body, highlight);
        if(bodyGravity != 0)
            bodyView.setGravity(bodyGravity);
        if(dismissButton != null)
            dismissButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view2)
                {
                    // Dismissal order: dismissAction if it is non-null, then the MessageManager
                    // for a card type, else the attached dialog. With none of the three, the click
                    // does nothing.
                    if(dismissAction != null)
                    {
                        dismissAction.run();
                    } else
                    {
                        if(message != null)
                            MessageManager.getInstance().dismissCardNow(account, message, true);
                        else
                        if(dialog != null)
                            dialog.dismiss();
                    }
                }

            });
        if(cardActions != null)
        {
            View.OnClickListener actionListener = new View.OnClickListener() {

                @Override
                public void onClick(View clicked)
                {
                    // A card type is set to USER_DISMISSED before the click is tracked or the
                    // actions are checked.
                    if(message != null)
                        MessageManager.getInstance().setMessageState(message, MessageCard.CardState.USER_DISMISSED, false);
                    int j;
                    // Index 0 is for the single button or the first of two, and 1 is for any other
                    // clicked view. For example, button_1 gives 1 and the event label
                    // "action_taken_1".
                    if(clicked.getId() != R.id.button && clicked.getId() != R.id.button_0)
                        j = 1;
                    else
                        j = 0;
                    // isAvailable is called even without a card type, but its result triggers a
                    // refresh of card holders only for a card type.
                    boolean flag = cardActions.isAvailable(j);
                    if(message != null)
                    {
                        String s;
                        // With exploreEvernoteCard set, the label records whether the card was
                        // already complete or dismissed when the action was taken, not which
                        // button was clicked.
                        if(exploreEvernoteCard)
                        {
                            MessageCard.CardState state = MessageManager.getInstance().getMessageState(message);
                            if(state == MessageCard.CardState.COMPLETE || state == MessageCard.CardState.DISMISSED)
                                s = "action_taken_read";
                            else
                                s = "action_taken";
                            Tracker.trackEvent("explore_evernote", message.getId(), s, 0L);
                        } else
                        {
                            Tracker.trackEvent("app_communication", message.getId(), (new StringBuilder("action_taken_")).append(j).toString(), 0L);
                        }
                        if(flag)
                            MessageManager.getInstance().refreshCardHolders();
                    }
                }

            };
            View twoButtons = cardView.findViewById(R.id.two_buttons);
            TextView singleButton = (TextView)cardView.findViewById(R.id.button);
            // Exactly two actions show the paired row and hide the single button, and exactly one
            // does the reverse. Any other count leaves both as the layout declared them. The
            // two-action case needs two_buttons to exist, and the one-action case needs button.
            if(cardActions.size() == 2)
            {
                twoButtons.setVisibility(0);
                if(singleButton != null && singleButton.getVisibility() != 8)
                    singleButton.setVisibility(8);
                TextView firstButton = (TextView)twoButtons.findViewById(R.id.button_0);
                firstButton.setText(cardActions.getCardId(0));
                firstButton.setOnClickListener(actionListener);
                TextView secondButton = (TextView)cardView.findViewById(R.id.button_1);
                secondButton.setText(cardActions.getCardId(1));
                secondButton.setOnClickListener(actionListener);
            } else
            if(cardActions.size() == 1)
            {
                if(twoButtons != null && twoButtons.getVisibility() != 8)
                    twoButtons.setVisibility(8);
                singleButton.setVisibility(0);
                singleButton.setText(cardActions.getCardId(0));
                singleButton.setOnClickListener(actionListener);
            }
        }
        // Feature-discovery cards that are already complete or blocked are drawn at half opacity;
        // all others are fully opaque.
        cardView.setAlpha(1.0F);
        if(message != null)
        {
            MessageCard.CardState state = MessageManager.getInstance().getMessageState(message);
            if(message.isFeatureDiscovery() && (state == MessageCard.CardState.COMPLETE || state == MessageCard.CardState.BLOCKED))
                cardView.setAlpha(0.5F);
        }
        // The tag carries the card type, or null, so code holding only the view can tell which
        // card it shows.
        cardView.setTag(message);
        return cardView;
    }

    public void setBodyGravity(int i)
    {
        bodyGravity = i;
    }

    public void setCardActions(CardViewCreator.CardSource cardsource)
    {
        cardActions = cardsource;
    }

    public void setDialog(Dialog dialog1)
    {
        dialog = dialog1;
    }

    /**
     * If a view already exists, its button is shown (0) or hidden (8) at once. Otherwise the flag
     * only affects the next inflation.
     */
    public void setDismissible(boolean flag)
    {
        dismissible = flag;
        if(dismissButton != null)
        {
            int i;
            if(flag)
                i = 0;
            else
                i = 8;
            dismissButton.setVisibility(i);
        }
    }

    public void setExploreEvernoteCard(boolean flag)
    {
        exploreEvernoteCard = flag;
    }

    /**
     * inflateView passes these through dpToPx, and both must be positive to take effect.
     */
    public void setIconSizePx(int width, int height)
    {
        iconWidthPx = width;
        iconHeightPx = height;
    }

    public void setTitleGravity(int i)
    {
        titleGravity = i;
    }

    /**
     * Must be called before inflation, because it switches iconRes from SVG loading to
     * setImageResource.
     */
    public void useIconResource()
    {
        iconIsResource = true;
    }

    CardProducer cardProducer;
    /**
     * Holds the dismiss button of the most recently inflated view, so setDismissible can change it
     * later.
     */
    private View dismissButton;
    private boolean exploreEvernoteCard;
    private Runnable dismissAction;
    /**
     * The last resolved bar color. It is kept across inflations when no color source applies.
     */
    private int backgroundColor;
    private int iconWidthPx;
    private int iconHeightPx;
    private boolean dismissible;
    private int titleGravity;
    private int bodyGravity;
    private final Resources resources;
    protected final Account2 account;
    protected Activity activity;
    CardViewCreator.CardSource cardActions;
    private int titleRes;
    private int bodyRes;
    private String titleText;
    private String bodyText;
    private int iconRes;
    private boolean iconIsResource;
    protected MessageCard.CardType message;
    private Dialog dialog;
    private int layoutRes;
    @ColorRes
    private int backgroundColorRes;
}
