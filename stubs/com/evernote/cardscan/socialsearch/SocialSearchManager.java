// Stand-in for the maker's business-card library (com.evernote.cardscan: card OCR on the maker's scanning server,
// LinkedIn look-ups), which no registry serves. The LinkedIn look-ups: no LinkedIn account can be
// connected here, so every search and profile fetch answers "nothing found" and no invite is sent.
package com.evernote.cardscan.socialsearch;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.evernote.cardscan.ContactNoteData;

import java.util.Collections;
import java.util.List;

public class SocialSearchManager {

    /** What a search found: the contacts matching the query. */
    public static final class SearchResult {
        private final String mQuery;
        private final List<ContactNoteData> mContacts;

        public SearchResult(String query, List<ContactNoteData> contacts) {
            mQuery = query;
            mContacts = contacts;
        }

        public String getQuery() {
            return mQuery;
        }

        public List<ContactNoteData> getContacts() {
            return mContacts;
        }
    }

    public interface ResultCallback {
        void onResult(boolean success, SearchResult searchResult);
    }

    public interface SearchCallback {
        /** @param profile the profile found, null when none was */
        void onResult(boolean success, @Nullable ContactNoteData profile);
    }

    public interface InviteCallback {
        void onInviteSent(boolean success);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final boolean mConnected;

    /** @param connected whether a LinkedIn account is connected */
    public SocialSearchManager(boolean connected) {
        mConnected = connected;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Searches contacts by a name or email; answers on the main thread. */
    public void search(String query, ResultCallback callback) {
        mMainHandler.post(() -> callback.onResult(mConnected, new SearchResult(query, Collections.emptyList())));
    }

    /** Fetches the profile behind a LinkedIn profile url; answers on the main thread. */
    public void fetchProfile(String profileUrl, SearchCallback callback) {
        mMainHandler.post(() -> callback.onResult(false, null));
    }

    /** Sends a LinkedIn invite to the profile; answers on the main thread. */
    public void sendLinkedInInvite(String profileUrl, String subject, String text, InviteCallback callback) {
        mMainHandler.post(() -> callback.onInviteSent(false));
    }
}
