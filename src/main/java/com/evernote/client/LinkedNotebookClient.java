/*
 * Acts as a note-store session for one linked notebook, layered on a parent EvernoteSession.
 * Construction starts from the parent's service and user-store URLs, switches to the notebook's
 * note store and web prefix, then authenticates to the shared notebook with the parent's token.
 * refreshAuthentication fills this session's token, user and URLs, which getLinkInfo then uses;
 * emailNote instead sends through the parent session's connection and token. The logged-in account
 * also comes from the parent session.
 */
package com.evernote.client;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.List;

import app.auth.rpc.AuthResult;
import app.image.LinkedNotebook;
import app.image.Note;
import app.model2.NoteEmailParameters;
import app.model2.NoteStoreClient;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.ThriftException;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import logging2.Logger2;

/**
 * Session acting on behalf of a linked notebook.
 */

public class LinkedNotebookClient extends BaseSession {

    protected static final Logger2 LOGGER = Logger2.forTag(LinkedNotebookClient.class.getSimpleName());

    private LinkedNotebook mLinkedNotebook;
    protected EvernoteSession mEvernoteSession;
    protected Context mContext;

    public LinkedNotebookClient(Context context, LinkedNotebook linkedNotebook, EvernoteSession evernoteSession)
            throws ThriftException, SessionErrors.SessionException, EDAMUserException, EDAMSystemException, EDAMNotFoundException, VersionChecker.UnsupportedVersionException {
        super(evernoteSession.getServiceUrl(), evernoteSession.getUserStoreUrl());
        mLinkedNotebook = linkedNotebook;
        mEvernoteSession = evernoteSession;
        // With a null notebook the parent's URLs stay in place.
        if (linkedNotebook != null) {
            mNoteStoreUrl = linkedNotebook.getNoteStoreUrl();
            mWebPrefixUrl = linkedNotebook.getWebApiUrlPrefix();
            updateUtilityUrl();
        }
        mContext = context;
        // Runs last because it reads mLinkedNotebook and, when a shared notebook id is set,
        // replaces the URLs set above with those from the auth result.
        refreshAuthentication();
    }

    @Override
    public void emailNote(String guid, List<String> toAddresses, List<String> ccAddresses, String subject, String message) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        // Dereferences mLinkedNotebook, so the session needs a notebook here.
        String linkedNotebookGuid = mLinkedNotebook.getGuid();
        Account2 account = getLoggedInAccount();
        Note note = null;
        Cursor cursor = null;
        // Looks up the local linked note by its guid and notebook guid; with no account, no
        // matching row or an IOException, note stays null and the email is still sent with it.
        if (account != null) {
            try {
                cursor = account.getNotesProvider().query(ProviderContract.LinkedNotesContract.CONTENT_URI, null, "guid=? AND linked_notebook_guid=?", new String[]{
                        guid, linkedNotebookGuid
                }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first matching row is read.
                    note = SyncService.noteFromCursor(account, cursor, true, false);
                } else {
                    LOGGER.error("linked note not found: " + guid + ", from linked notebook: " + linkedNotebookGuid, null);
                }
            } catch (IOException e) {
                LOGGER.error("Unable to load linked note: " + guid + ", from linked notebook: " + linkedNotebookGuid, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        final NoteEmailParameters noteParameter = new NoteEmailParameters();
        noteParameter.setNote(note);
        noteParameter.setToAddresses(toAddresses);
        noteParameter.setCcAddresses(ccAddresses);
        noteParameter.setSubject(subject);
        noteParameter.setMessage(message);

        NoteStoreConnection connection = null;
        try {
            // Sent through the parent session's connection and token, not this linked session's.
            connection = mEvernoteSession.getSyncConnection();
            NoteStoreClient noteStore = connection.getClient();
            noteStore.emailNote(mEvernoteSession.getAuthenticationToken(), noteParameter);
        } finally {
            if (connection != null) {
                // In finally so the connection is released even when emailNote throws.
                connection.release();
            }
        }
    }

    @Override
    public LinkedNotebookInfo getLinkInfo(LinkedNotebook linkedNotebook) throws EDAMUserException, ThriftException, EDAMSystemException, EDAMNotFoundException {
        NoteStoreConnection connection = null;
        try {
            connection = getSyncConnection();
            NoteStoreClient client = connection.getClient();
            String sharedNotebookGlobalId = null;
            // When a logged-in account exists, the local note store may already know the notebook
            // guid, which skips the shared-notebook lookup below.
            if (getLoggedInAccount() != null) {
                sharedNotebookGlobalId = getLoggedInAccount().getNoteStoreProvider().getNotebookGuidOf(linkedNotebook.getGuid());
            }
            // build the link
            LinkedNotebookInfo rv = new LinkedNotebookInfo(linkedNotebook);
            if (sharedNotebookGlobalId == null) {
                // if we don't know the shared notebook guid, we have to use SNB auth to find out.
                rv.sharedNotebook = client.getSharedNotebookByAuth(getAuthenticationToken());
                sharedNotebookGlobalId = rv.sharedNotebook.getNotebookGuid();
            }
            // Fetches the notebook by that guid with this session's token and keeps it in
            // sharedNotebookUser.
            rv.sharedNotebookUser = client.getNotebook(getAuthenticationToken(), sharedNotebookGlobalId);
            return rv;
        } finally {
            if (connection != null) {
                connection.release();
            }
        }
    }

    /** The linked notebook this session reaches. */
    public LinkedNotebook getLinkedNotebook() {
        return mLinkedNotebook;
    }

    @Nullable
    @Override
    protected Account2 getLoggedInAccount() {
        // Null when the parent session has no logged-in account; emailNote and getLinkInfo both
        // check for that.
        return mEvernoteSession.getLoggedInAccount();
    }

    @Override
    public boolean needReauthentication() {
        // True when either the parent session or this one reports that it needs reauthentication.
        return mEvernoteSession.needReauthentication() || super.needReauthentication();
    }

    @Override
    public void refreshAuthentication()
            throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        // Holds mUserStoreLock while token, user and URLs are swapped, so code locking the same
        // monitor never sees them half updated.
        synchronized (mUserStoreLock) {
            if (mLinkedNotebook.isSetSharedNotebookGlobalId()) {
                SyncConnection noteStore2 = null;
                try {
                    noteStore2 = getSyncConnection();
                    NoteStoreClient noteStore = (NoteStoreClient) noteStore2.getClient();
                    // Uses the parent session's token to get a token for the shared notebook; its
                    // lifetime is passed as expiration minus the server's current time, e.g.
                    // 1,000,000 and 400,000 give 600,000, so the device clock plays no part.
                    AuthResult result = noteStore.authenticateToSharedNotebook(mLinkedNotebook.getSharedNotebookGlobalId(), mEvernoteSession.getAuthenticationToken());

                    // using this auth result, build a new auth
                    setAuthExpired(result.getExpiration() - result.getCurrentTime());
                    mUser = result.getUser();
                    mNoteStoreUrl = result.getNoteStoreUrl();
                    mWebPrefixUrl = result.getWebApiUrlPrefix();
                    mAuthToken = result.getAuthenticationToken();
                    // storeUrls and updateUtilityUrl run once the new URLs are set, and
                    // userInfoUpdated last, after user and token are in place.
                    storeUrls(result.getUrls());
                    updateUtilityUrl();
                    userInfoUpdated();
                } finally {
                    if (noteStore2 != null) {
                        noteStore2.release();
                    }
                }
            } else {
                // Without a shared notebook id, an empty URI fails with EDAMUserException, while a
                // non-empty URI leaves the current authentication unchanged.
                if (TextUtils.isEmpty(mLinkedNotebook.getUri())) {
                    LOGGER.debug("share key is null, throwing an exception", null);
                    throw new EDAMUserException();
                }

            }
        }
    }
}
