package com.evernote.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AccountInfo2;

public interface CardViewCreator {
    /**
     * Repeated calls may return the same view. StackMessageCard keeps one container and re-renders
     * it.
     */
    public View createView(Context context, AccountInfo2 account, ViewGroup container);

    /**
     * Interface for modeling collection of card IDs
     */
    public interface CardSource {
        /**
         *
         * @return {@code int} size of collection
         */
        public int size();

        /**
         *
         * @param pos zero-indexed position of card ID in collection
         * @return ID at position
         */
        public String getCardId(int pos);

        /**
         *
         * @param pos zero-indexed position of card ID in collection
         * @return whether a card is available at the position
         */
        public boolean isAvailable(int pos);
    }
}
