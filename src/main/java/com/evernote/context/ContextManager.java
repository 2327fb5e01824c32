package com.evernote.context;

import android.app.Dialog;
import android.content.Context;

import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreConnection;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import app.image.Note;
import app.model2.ContextResult;
import app.model2.NoteFilter;
import app.model2.NoteSearchRequest;
import app.model2.NoteSearchSpec;
import app.userclient.ContextSourcePref;
import logging2.Logger2;
import notestore.RelatedResult;

/**
 * Fetches a note's context (the notes and outside content related to it) from the note store's findRelated,
 * keeps each result in {@link ContextCache}, and reads the user's related-content source settings.
 * The calls are blocking: callers run them off the main thread (ContextFragment's thread,
 * GetContextSourcesPrefsAsyncTask).
 */
public class ContextManager {

    private static final Logger2 LOG = Logger2.forTag("ContextManager");

    /** How many related notes are asked for (the cards show at most four items, notes and content mixed). */
    private static final int MAX_RELATED_NOTES = 4;

    private static final ContextManager INSTANCE = new ContextManager();

    /** What one context request ends with; clientRequestId names the request. */
    public interface ContextCallback {
        void onResult(String clientRequestId, ContextResult result);

        void onError(String clientRequestId);

        void onNoResult(String clientRequestId);
    }

    public static ContextManager getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the note store (the business one for a business note) for what relates to the note, and answers the
     * callback once: onResult with a non-empty result (also kept in the cache under the note's usn), onNoResult
     * when nothing relates (or the account may not use context), onError when the call fails.
     */
    public void requestContext(Account2 account, String noteGuid, int usn, boolean isBusiness, ContextCallback callback) {
        String requestId = UUID.randomUUID().toString();
        if (!ContextFeature.getInstance().isEnabled(account)) {
            LOG.debug("requestContext - context is not available for this account", null);
            callback.onNoResult(requestId);
            return;
        }
        NoteStoreConnection connection = null;
        RelatedResult related;
        try {
            EvernoteSession personal = EvernoteService.getSessionForAccount(account);
            BaseSession session = isBusiness ? personal.getBusinessSession() : personal;
            connection = session.getSyncConnection();
            NoteFilter filter = new NoteFilter();
            filter.setTimeZone(TimeZone.getDefault().getID());
            filter.setInactive(false);
            NoteSearchRequest query = new NoteSearchRequest();
            query.setFilter(filter);
            NoteSearchSpec spec = new NoteSearchSpec();
            spec.setMaxNotes(MAX_RELATED_NOTES + 1);
            related = session.findRelated(connection, noteGuid, query, spec);
        } catch (Exception e) {
            LOG.error("requestContext - findRelated failed for " + noteGuid, e);
            callback.onError(requestId);
            return;
        } finally {
            if (connection != null) {
                connection.release();
            }
        }

        // The note itself is no context of its own.
        List<Note> notes = null;
        if (related != null && related.getNotes() != null) {
            notes = new ArrayList<>();
            for (Note note : related.getNotes()) {
                if (note != null && !noteGuid.equals(note.getGuid())) {
                    notes.add(note);
                }
            }
        }
        ContextResult result = new ContextResult(notes, related == null ? null : related.getRelatedContent());
        int count = (result.getNotes() == null ? 0 : result.getNotes().size())
                + (result.getRelatedContent() == null ? 0 : result.getRelatedContent().size());
        if (count == 0) {
            callback.onNoResult(requestId);
            return;
        }
        ContextCache.getInstance().putResult(noteGuid, usn, result);
        callback.onResult(requestId, result);
    }

    /** The related-content sources and whether each is on for the user, or null when they can't be read. */
    public List<ContextSourcePref> getSourcePrefs(Account2 account) {
        try {
            return EvernoteService.getSessionForAccount(account).getRelatedContentSourcePreferences();
        } catch (Exception e) {
            LOG.error("getSourcePrefs - could not read the source preferences", e);
            return null;
        }
    }

    /** The dialog that explains context the first time its cards are shown, closed by the given button text. */
    public static Dialog createEducationDialog(Context context, int buttonText) {
        return new ENAlertDialogBuilder(context)
                .setTitle(R.string.stay_informed_context)
                .setMessage(R.string.context_education)
                .setPositiveButton(buttonText, null)
                .create();
    }
}
