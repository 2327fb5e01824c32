package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The column of context cards under a note (ContextFragment): an optional education card on top, then the
 * related note and content cards. A tap on a card goes to the listener set with
 * {@link #setOnContainerItemClickListener(OnClickListener)}, with the card as the clicked view.
 */
public class NoteContextContainer extends LinearLayout {

    private OnClickListener itemClickListener;
    private ContextEducationCard educationCard;
    private final List<ContextCard> cards = new ArrayList<>();

    public NoteContextContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public NoteContextContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public NoteContextContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /** The listener every card's tap goes to (the cards already shown included). */
    public void setOnContainerItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
        for (ContextCard card : cards) {
            card.setOnClickListener(listener);
        }
    }

    /**
     * Replaces what the container shows: the education card (null for none) and the cards. With showCards false
     * (the user hid the context cards) the cards are kept but not shown. The container fades in after
     * fadeInDelayMs.
     */
    public void setCards(ContextEducationCard education, List<ContextCard> contextCards, boolean showCards,
            int fadeInDelayMs) {
        removeAllViews();
        cards.clear();
        educationCard = education;
        if (education != null) {
            addView(education);
        }
        if (contextCards != null) {
            for (ContextCard card : contextCards) {
                card.setOnClickListener(itemClickListener);
                card.setVisibility(showCards ? VISIBLE : GONE);
                cards.add(card);
                addView(card);
            }
        }
        setVisibility(VISIBLE);
        setAlpha(0f);
        animate().alpha(1f).setStartDelay(Math.max(0, fadeInDelayMs)).start();
    }

    /** The cards shown, in order. */
    public List<ContextCard> getCards() {
        return new ArrayList<>(cards);
    }

    /**
     * Takes the education card away (its dismiss); when no card is left to show, the container itself goes.
     */
    public void hide() {
        if (educationCard != null) {
            removeView(educationCard);
            educationCard = null;
        }
        for (ContextCard card : cards) {
            if (card.getVisibility() == VISIBLE) {
                return;
            }
        }
        setVisibility(GONE);
    }
}
