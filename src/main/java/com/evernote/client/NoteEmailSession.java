/*
 * Sends a note by email through a session that piggybacks on an existing EvernoteSession. The
 * constructor copies the parent's URLs, user, utility URL and a token. Reauthentication is
 * switched off. emailNote loads the note row by guid from the parent's logged-in account, fills
 * NoteEmailParameters, and sends them over the parent's sync connection with the parent's current
 * token.
 */
package com.evernote.client;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.ThriftException;
import logging2.Logger2;
import app.image.Note;
import app.model2.NoteEmailParameters;

import java.util.List;

public class NoteEmailSession extends BaseSession {

    /**
     * The log tag is LinkedNotebookClient's simple name, not this class's.
     */
    protected static final Logger2 LOGGER = Logger2.forTag(LinkedNotebookClient.class.getSimpleName());

    protected EvernoteSession mEvernoteSession;
    protected Context mContext;

    public NoteEmailSession(Context c, String noteStoreUrl, EvernoteSession evSession) throws ThriftException, VersionChecker.UnsupportedVersionException, edam.EDAMUserException, edam.EDAMSystemException, edam.EDAMNotFoundException {
        // Uses the parent session's current token as this session's auth token.
        this(c, noteStoreUrl, evSession, evSession.getAuthenticationToken());
    }


    public NoteEmailSession(Context c, String noteStoreUrl, EvernoteSession evSession,
                            String authToken) throws ThriftException, VersionChecker.UnsupportedVersionException, edam.EDAMUserException, edam.EDAMSystemException, edam.EDAMNotFoundException {
        super(evSession.getServiceUrl(), evSession.getUserStoreUrl());
        mEvernoteSession = evSession;
        mNoteStoreUrl = noteStoreUrl;
        mWebPrefixUrl = noteStoreUrl.substring(0, noteStoreUrl.indexOf("notestore"));
        mUser = mEvernoteSession.getUser();
        mAuthToken = authToken;
        mUtilityUrl = mEvernoteSession.mUtilityUrl;
        // Runs after mUtilityUrl is copied from the parent, so it works on the parent's value.
        updateUtilityUrl();


        mContext = c;
    }

    @Override
    public boolean needReauthentication() {
        return false;
    }

    // Need nothing.
    @Override
    public void refreshAuthentication() throws edam.EDAMUserException, edam.EDAMSystemException,
            ThriftException, edam.EDAMNotFoundException {
    }

    /**
     * Emails the note with the given guid to the given addresses.
     */
    @Override
    public void emailNote(String noteGuid, List<String> toAddresses,
                          List<String> ccAddresses, String note, String sender) throws edam.EDAMUserException, edam.EDAMSystemException,
            edam.EDAMNotFoundException, ThriftException {

        // With no logged-in account, noteRecord stays null and the request is still built and
        // sent.
        Account2 account = getLoggedInAccount();

        Note noteRecord = null;

        if (account != null) {
            Cursor cursor = null;
            try {
                cursor = account.provider().query(
                        ProviderContract.NoteDirectUris.CONTENT_URI, null, "guid=?",
                        new String[]{noteGuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first matching row is used.
                    noteRecord = SyncService.noteFromCursor(account, cursor, true);
                } else {
                    LOGGER.error("linked note not found: " + noteGuid, null);
                    noteRecord = null;
                }
            } catch (Exception exc) {
                LOGGER.error("Unable to load linked note: " + noteGuid, exc);
                noteRecord = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        NoteEmailParameters req = new NoteEmailParameters();
        req.setNote(noteRecord);
        req.setToAddresses(toAddresses);
        req.setCcAddresses(ccAddresses);
        // The note argument becomes the subject and the sender argument becomes the message, as
        // the parameter setters show.
        req.setSubject(note);
        req.setMessage(sender);

        NoteStoreConnection nsConn = null;
        try {
            nsConn = mEvernoteSession.getSyncConnection();
            nsConn.getClient().emailNote(
                    mEvernoteSession.getAuthenticationToken(), req);
        } finally {
            // The connection is closed even when emailNote throws; the exception still propagates
            // to the caller.
            if (nsConn != null) {
                nsConn.close();
            }
        }

    }

    @Override
    @Nullable
    protected Account2 getLoggedInAccount() {
        return mEvernoteSession.getLoggedInAccount();
    }
}
