/*
 * Draws one entry of a CardStack as a message card and moves through the stack in place. The
 * constructor gets the card type's producer and its stack, then binds the current entry.
 * createView wraps a reusable layout in a FrameLayout, and render fills it from the bound fields.
 * Next and previous taps call advance or goBack, which move the stack, rebind and re-render; any
 * failure marks the card user-dismissed.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CardStack.CardStackEntry;
import com.evernote.messages.CardStack.CardStackOption;
import com.evernote.util.SvgImageCache;
import com.evernote.util.TimeUtils;
import com.obnevio.R;
import logging2.Logger2;

import java.util.HashMap;
import java.util.Map;

public class StackMessageCard implements CardViewCreator {
    protected static final Logger2 LOGGER = Logger2.forClass(StackMessageCard.class);
    private int iconResId;
    private int titleResId;
    private int bodyResId;
    private String title;
    private String body;
    private String highlightBody;
    protected CardStackOption option;
    protected CardStackEntry entry;
    private ViewGroup container;
    private View dismissButton;
    protected Activity activity;
    protected MessageCard.CardType card;
    private CardProducer2 producer;
    protected Account2 account;
    protected CardStack cardStack;
    /**
     * This map is static, so the 60-second throttle on shown events is shared by every stack card
     * in the process, keyed by entry id.
     */
    private static Map<String, Long> lastShownTimes = new HashMap<>();

    public StackMessageCard(Activity activity, @NonNull Account2 account2, MessageCard.CardType card) throws Exception {
        this.activity = activity;
        this.account = account2;
        this.card = card;
        this.producer = (CardProducer2) card.getCardProducer();
        // The producer must have added at least one entry to the returned stack, because
        // getCurrentCard reads its list straight away.
        this.cardStack = producer.getCardStack(activity, account, card);
        CardStackEntry ent = cardStack.getCurrentCard();
        bindEntry(ent);
    }

    private void bindEntry(CardStackEntry card) throws Exception {
        boolean showCardEvent = true;
        if (lastShownTimes.containsKey(card.getId())) {
            // An entry already reported is reported again only when TimeUtils finds its last
            // report older than 60000 ms, and only then is its time refreshed.
            showCardEvent = TimeUtils.isOlderThan(lastShownTimes.get(card.getId()), 60 * 1000);
        }
        if (showCardEvent) {
            Tracker.trackEvent("app_communication", card.getId(), "message_shown", 0L);
            lastShownTimes.put(card.getId(), System.currentTimeMillis());
        }
        this.entry = card;
        this.iconResId = card.getIconResId();
        this.titleResId = card.getTitleResId();
        this.bodyResId = card.getBodyResId();
        // This is the entry's own producer, which may differ from the card type's producer held in
        // the field and used by render.
        CardProducer2 producer = card.getProducer();
        if (producer != null) {
            // A non-positive resource id makes the producer supply the value; render applies the
            // same test to choose between the resource and this text.
            if (iconResId <= 0) {
                iconResId = producer.getIcon(activity, account, card);
            }
            if (titleResId <= 0) {
                title = producer.getTitle(activity, account, card);
            }
            if (bodyResId <= 0) {
                body = producer.getBody(activity, account, card);
            }
            // Highlight text always comes from the producer, even when the title and body come
            // from resources.
            highlightBody = producer.getHighlightableBodyText(activity, account, card);
        }
        option = card.getOption();
    }

    @Override
    public View createView(Context context, AccountInfo2 account, ViewGroup container) {
        // The container is created once and kept, so render can find the previous card view inside
        // it.
        if (this.container == null) {
            this.container = new FrameLayout(activity);
        }
        render();
        return this.container;
    }

    protected void advance() {
        // On the last entry the stack is finished rather than moved; finish marks the message
        // complete.
        if (card != null && cardStack.isLast()) {
            cardStack.finish();
        } else {
            try {
                cardStack.moveNext();
                bindEntry(cardStack.getCurrentCard());
                render();
            } catch (Exception ex) {
                LOGGER.error("Error moving to next card", ex);
                MessageManager.getInstance().setMessageState(card, MessageCard.CardState.USER_DISMISSED, false);
                MessageManager.getInstance().refreshCardHolders();
            }
        }
    }

    protected void goBack() {
        try {
            // Nothing is rebound when the stack is already on its first entry.
            if (cardStack.movePrevious()) {
                bindEntry(cardStack.getCurrentCard());
                render();
            }
        } catch (Exception ex) {
            LOGGER.error("Error moving to next card", ex);
            MessageManager.getInstance().setMessageState(card, MessageCard.CardState.USER_DISMISSED, false);
            MessageManager.getInstance().refreshCardHolders();
        }
    }

    public void render() {
        View view = null;
        // Needs createView to have run first, since container is set only there. An existing child
        // is detached and reused instead of inflating a new layout.
        if (container.getChildCount() != 0) {
            view = container.getChildAt(0);
        }
        container.removeAllViews();
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.stack_message_card, container, false);
        }
        view.setBackgroundResource(R.drawable.message_card_bg);
        dismissButton = view.findViewById(R.id.dismiss);
        dismissButton.setVisibility(View.VISIBLE);
        // Re-apply the view's current padding
        Rect paddings;
        paddings = new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        view.setPadding(paddings.left, paddings.top, paddings.right, paddings.bottom);
        if (entry != null && entry.getColorResId() > 0) {
            View colorBarView = view.findViewById(R.id.top_color_bar);
            Drawable colorBarDrawable = colorBarView.getBackground();
            // Only a GradientDrawable background is tinted; other backgrounds keep their color.
            if (colorBarDrawable instanceof GradientDrawable) {
                ((GradientDrawable) colorBarDrawable).setColor(activity.getResources().getColor(entry.getColorResId()));
            }
        }
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        // A non-positive icon id clears the image, so the previous entry's icon does not remain.
        if (iconResId > 0) {
            SvgImageCache.loadSvgIntoViewLayout(iconView, iconResId, activity);
        } else {
            iconView.setImageDrawable(null);
        }
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(titleResId > 0 ? activity.getString(titleResId) : title);
        TextView bodyView = (TextView) view.findViewById(R.id.body);
        BaseMessageCard.setBodyText(activity, bodyView, bodyResId > 0 ? activity.getString(bodyResId) : body, highlightBody);
        TextView cardPosView = (TextView) view.findViewById(R.id.card_pos);
        // The position is one-based: index 0 of a three-entry stack reads as 1 of 3.
        cardPosView.setText(String.format(activity.getString(R.string.x_of_n), cardStack.getIndex() + 1, String.valueOf(cardStack.getCardCount())));
        dismissButton.setOnClickListener(new DismissClickListener(this));
        // Buttons are set up only when the entry has an option, and every CardStackEntry starts
        // with a default one.
        if (option != null) {
            PreviousClickListener back = new PreviousClickListener(this);
            CardNextClickListener next = new CardNextClickListener(this);

            ViewGroup actionsViewContainer = (ViewGroup) view.findViewById(R.id.two_buttons);
            ViewGroup actionsViewContainerVertical = (ViewGroup) view.findViewById(R.id.buttons_with_arrows);
            actionsViewContainerVertical.setVisibility(View.GONE);
            actionsViewContainer.setVisibility(View.VISIBLE);
            TextView actionPrevious = (TextView) actionsViewContainer.findViewById(R.id.prev_button);
            TextView actionView = (TextView) actionsViewContainer.findViewById(R.id.action_button);
            TextView actionNext = (TextView) actionsViewContainer.findViewById(R.id.next_button);

            // The next button reads done on the last entry, where advance finishes the stack.
            actionNext.setText(cardStack.isLast() ? activity.getString(R.string.done) : activity.getString(R.string.next));
            actionNext.setOnClickListener(next);
            // Uses the card type's producer; the previous button appears only when that producer
            // allows it and the stack is not on its first entry.
            if (producer.allowMovingToPreviousCards() && !cardStack.isFirst()) {
                actionPrevious.setVisibility(View.VISIBLE);
                actionPrevious.setOnClickListener(back);
            } else {
                actionPrevious.setVisibility(View.GONE);
            }
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(next);
        }
        view.setAlpha(1.f);
        view.setTag(card);
        // Passing -1 for both sizes means MATCH_PARENT, so the card fills the container.
        container.addView(view, -1, -1);
    }
}
