/*
 * Holds an ordered list of entries for one stacked message card, a current index, and the set of
 * entry ids already passed. That set is persisted as a JSON array in the card_stack.pref
 * preferences under the stack's id. Entries must be added with addCard before anything reads the
 * current card, because the list is created lazily. Moving forward marks the current entry seen
 * and saves; moving back unmarks it; each addCard puts the index on the first unseen entry. finish
 * clears the saved state, marks the message complete and runs the completion callback.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import logging2.Logger2;

/**
 * Manages a sequence of card stack entries and remembers which of them were seen
 */
public class CardStack {
    protected static final Logger2 LOGGER = Logger2.forClass(CardStack.class);
    /**
     * Null until the first addCard; getCardAt, getCardCount, getCurrentCard, isLast and moveNext
     * throw NullPointerException before that.
     */
    private List<CardStackEntry> cards;
    private CardStackListener listener;

    private Runnable backCallback;
    private Runnable completeCallback;
    /**
     * Ids of entries the user has moved past; only membership is kept, so the order in the saved
     * JSON follows HashSet iteration.
     */
    private Set<String> seenIds = new HashSet<>();

    private int index = 0;
    private String cardId;

    private SharedPreferences prefs;
    private MessageCard.CardType card;

    public interface CardStackListener {
    }

    public interface CardStackOption {
    }

    public static class DefaultCardStackOption implements CardStackOption {
    }

    public static class CardStackEntry {
        private String id;
        private int iconResId;
        private int titleResId;
        private int bodyResId;
        private String producerClassName;
        private int colorResId;

        /**
         * Every entry starts with the default option, and StackMessageCard draws its navigation
         * buttons only when an option is non-null.
         */
        private CardStackOption option = new DefaultCardStackOption();

        CardStackEntry(String id, int iconResId, int titleResId, int bodyResId, String producerClassName, int colorResId) {
            this.id = id;
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.bodyResId = bodyResId;
            this.producerClassName = producerClassName;
            this.colorResId = colorResId;
        }

        public int getColorResId() {
            return colorResId;
        }

        public int getBodyResId() {
            return bodyResId;
        }

        /**
         * A producer is created once per class name through a public no-argument constructor and
         * then reused from the static cache by every entry naming that class. Lookup and
         * construction failures propagate to the caller.
         */
        public CardProducer2 getProducer() throws Exception {
            String k = producerClassName;
            CardProducer2 p = null;
            if ((p = producerCache.get(k)) != null) {
                return p;
            }
            Class<?> cls = Class.forName(producerClassName);
            Constructor<?> ctr = cls.getConstructor();
            p = (CardProducer2) ctr.newInstance();
            producerCache.put(k, p);
            return p;
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getId() {
            return id;
        }

        public CardStackOption getOption() {
            return option;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public static HashMap<String, CardProducer2> producerCache = new HashMap<>();
    }

    public CardStack(Context context, MessageCard.CardType card, MessageCard.CardType id) {
        this.cardId = id.getId();
        this.prefs = context.getSharedPreferences("card_stack.pref", Context.MODE_PRIVATE);
        this.card = card;
        seenIds.clear();
        // A malformed saved string is logged, and any ids read before the error are kept.
        String seenIdsStr = prefs.getString(cardId, null);
        if (seenIdsStr != null) {
            try {
                JSONArray arr = new JSONArray(seenIdsStr);
                for (int i = 0; i < arr.length(); i++) {
                    seenIds.add(arr.getString(i));
                }
            } catch (JSONException ex) {
                CardStack.LOGGER.error("Error loading state", ex);
            }
            seekFirstUnseen();
        }
    }

    public void addCard(CardStackEntry entry) {
        if (cards == null) {
            this.cards = new ArrayList();
        }
        cards.add(entry);
        // Runs again after every add so the index follows the grown list; if every entry so far is
        // seen, the index is left where it was.
        seekFirstUnseen();
    }

    public void finish() {
        // A null value removes the key, so a later CardStack for this id starts with nothing seen.
        prefs.edit().putString(cardId, null).apply();
        MessageManager.getInstance().setMessageState(card, MessageCard.CardState.COMPLETE, false);
        MessageManager.getInstance().refreshCardHolders();
        if (completeCallback != null) {
            completeCallback.run();
        }
    }

    private CardStackEntry getCardAt(int index) {
        return cards.get(index);
    }

    public int getCardCount() {
        return cards.size() + 0;
    }

    public CardStackEntry getCurrentCard() {
        return getCardAt(index);
    }

    public int getIndex() {
        return index;
    }

    public CardStackListener getListener() {
        return listener;
    }

    public boolean isFirst() {
        return index == 0;
    }

    public boolean isLast() {
        return index == getCardCount() - 1;
    }

    /**
     * Returns false on the last entry without marking it; finishing is left to the caller.
     */
    public boolean moveNext() {
        if (isLast()) {
            return false;
        }
        CardStackEntry current = getCardAt(index);
        String id = current.getId();
        seenIds.add(id);
        index++;
        saveSeenIds();
        return true;
    }

    public boolean movePrevious() {
        if (index == 0) {
            return false;
        }
        // Unmarks the entry being left, not the one being returned to, so the returned-to entry
        // stays seen.
        CardStackEntry current = getCardAt(index);
        String id = current.getId();
        seenIds.remove(id);
        index--;
        saveSeenIds();
        return true;
    }

    /**
     * There is no range check here; callers must keep the index between 0 and getCardCount() - 1.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setCompleteCallback(Runnable completeCallback) {
        this.completeCallback = completeCallback;
    }

    public void setBackCallback(Runnable backCallback) {
        this.backCallback = backCallback;
    }

    public void setListener(CardStackListener listener) {
        this.listener = listener;
    }

    private void saveSeenIds() {
        // An empty set writes nothing and leaves the stored string as it is.
        if (seenIds.isEmpty()) {
            return;
        }
        JSONArray arr = new JSONArray();
        for (String s : seenIds) {
            arr.put(s);
        }
        prefs.edit().putString(cardId, arr.toString()).apply();
    }

    private void seekFirstUnseen() {
        if (cards == null || cards.isEmpty()) {
            return;
        }
        // Seek the first unseen card
        for (int i = 0; i < getCardCount(); i++) {
            CardStackEntry card = getCardAt(i);
            String id = card.getId();
            if (!seenIds.contains(id)) {
                index = i;
                break;
            }
        }
    }

    public void runBackCallback() {
        if (backCallback != null) {
            backCallback.run();
        }
    }
}
