/*
 * Wraps a business account's note store session, built on top of the user's main session, and
 * mixes two tokens. Calls on business content use this session's token, while shared-notebook
 * authentication and the unlink update use the main session's token. Each remote method gets a
 * sync connection, makes its note store calls and releases the connection in a finally block.
 * refreshAuthentication swaps the main token for a business token and fills in the token, user and
 * URL fields that the other methods read. Creating a notebook can link it into the main session,
 * and unlinking removes the link locally through the main session.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.auth.rpc.AuthResult;
import app.image.LinkedNotebook;
import app.image.Notebook;
import app.image.NotebookUpdate;
import app.image.SharedNotebook;
import app.image.User;
import app.model2.NoteEmailParameters;
import app.model2.NoteStoreClient;

import com.evernote.AppPrefs.TestPrefs;
import com.evernote.thrift.ThriftException;

import logging2.Logger2;

import edam.ErrorCode;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;

import com.evernote.client.SessionErrors.SessionException;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BusinessSession extends LinkedNotebookClient {

    protected static final Logger2 LOGGER = Logger2.forTag(BusinessSession.class.getSimpleName());

    /**
     * Set once in the constructor; other code reads it only through getBusinessId and in debug
     * logs.
     */
    private int mBusinessId;

    public BusinessSession(Context context, int bsid, EvernoteSession mainSession)
            throws EDAMUserException, ThriftException, EDAMSystemException, EDAMNotFoundException, SessionException, VersionChecker.UnsupportedVersionException {
        // The second argument is passed as null. The token, user and note store URL that the
        // methods below use are set by refreshAuthentication.
        super(context, null, mainSession);
        this.mBusinessId = bsid;
        LOGGER.debug("new BusinessSession::mBusinessId=" + mBusinessId, null);
    }

    /**
     * Creates the notebook in the business account and, if it comes back with a shared notebook,
     * links that shared notebook into the main session.
     */
    public Notebook createNotebookInBusiness(Notebook notebook) throws ThriftException, EDAMNotFoundException, EDAMUserException, EDAMSystemException {

        LOGGER.debug("createNotebook()" + notebook.getName(), null);
        NoteStoreConnection syncConnection = null;
        Notebook notebookCreated;
        try {
            syncConnection = getSyncConnection();

            // The request is always marked non-default. Its stack name is saved and then cleared
            // from the request, so the stack goes only on the linked notebook built below.
            notebook.setDefaultNotebook(false);
            String notebookStackName = notebook.getStack();
            notebook.setStackIsSet(false);
            notebookCreated = createNotebook(syncConnection, notebook);
            LOGGER.debug("createNotebook()::created BS NB", null);

            List<SharedNotebook> listSNbs = notebookCreated.getSharedNotebooks();
            // Only the first shared notebook is linked. If the list is null or empty, nothing is
            // linked, but the created notebook is still returned.
            if (listSNbs != null && !listSNbs.isEmpty()) {
                SharedNotebook sNbSharedWithTheMe = listSNbs.get(0);
                LinkedNotebook lnbShareThisNbWithMyself = new LinkedNotebook();
                lnbShareThisNbWithMyself.setSharedNotebookGlobalId(sNbSharedWithTheMe.getGlobalId());
                lnbShareThisNbWithMyself.setShareName(notebookCreated.getName());
                lnbShareThisNbWithMyself.setStack(notebookStackName);

                // Username and shard come from this business session's user, so the link points at
                // the business account that holds the new notebook.
                User user = getUser();
                LOGGER.debug("createNotebook()::" + user.getUsername() + "::shardId =" + user.getShardId(), null);
                lnbShareThisNbWithMyself.setUsername(user.getUsername());
                lnbShareThisNbWithMyself.setShardId(user.getShardId());

                mEvernoteSession.linkSharedNotebook(lnbShareThisNbWithMyself);
            }
        } finally {
            // Releasing in finally returns the connection even when creating or linking throws.
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
        return notebookCreated;
    }

    @Override
    public void emailNote(String guid, List<String> toAddresses, List<String> ccAddresses, String subject, String message) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        NoteEmailParameters emailParameters = new NoteEmailParameters();
        emailParameters.setGuid(guid);
        emailParameters.setToAddresses(toAddresses);
        emailParameters.setCcAddresses(ccAddresses);
        emailParameters.setSubject(subject);
        emailParameters.setMessage(message);
        NoteStoreConnection syncConnection = null;
        try {
            syncConnection = getSyncConnection();

            // Sent with this session's business token, not the main session's.
            syncConnection.getNoteStore().emailNote(getAuthenticationToken(), emailParameters);

        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
    }

    public int getBusinessId() {
        return mBusinessId;
    }

    @Nullable
    public Notebook getDefaultNotebook() throws ThriftException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        NoteStoreConnection syncConnection = null;
        try {
            syncConnection = getSyncConnection();

            // Can return null, as the annotation says.
            return syncConnection.getNoteStore().getDefaultNotebook(getAuthenticationToken());

        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
    }

    public Notebook getUserNotebook() throws ThriftException, EDAMSystemException, EDAMNotFoundException, EDAMUserException {
        NoteStoreConnection syncConnection = null;
        try {
            syncConnection = getSyncConnection();

            return syncConnection.getNoteStore().getUserNotebook(getAuthenticationToken());

        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
    }

    @Override
    public LinkedNotebookInfo getLinkInfo(LinkedNotebook linkedNotebook) throws EDAMUserException, ThriftException, EDAMSystemException, EDAMNotFoundException {

        // A test preference can make this method fail as if the business login were required. For
        // example, a call 5 seconds after TestPrefs.startTimestamp throws, and a call at 13
        // seconds goes on normally.
        if (TestPrefs.simulateSsoCacheDelay.getValue()) {
            LOGGER.debug("TEST - simulating SSO cache delay. Checking if an SSO failure should be thrown.. (DRDNOTE-24376)", null);

            if (System.currentTimeMillis() < TestPrefs.startTimestamp + TimeUnit.SECONDS.toMillis(12L)) {
                LOGGER.debug("TEST - Not yet passed the simulated cache delay. Throwing SSO failure exception.", null);
                throw new EDAMUserException(ErrorCode.BUSINESS_SECURITY_LOGIN_REQUIRED);
            } else {
                LOGGER.debug("TEST - SSO cache delay is past. Proceeding.", null);
            }
        }

        NoteStoreConnection syncConnection = null;
        try {

            syncConnection = getSyncConnection();
            final NoteStoreClient noteStoreClient = syncConnection.getNoteStore();

            String businessNotebookGuid;
            // If the local store already maps this link to a notebook guid, the shared-notebook
            // authentication below is skipped. Without a logged-in account, the guid stays null
            // and that path is always taken.
            if (getLoggedInAccount() != null) {
                businessNotebookGuid = getLoggedInAccount().getNoteStoreProvider().getNotebookGuidOf(linkedNotebook.getGuid());
            } else {
                businessNotebookGuid = null;
            }

            final LinkedNotebookInfo businessLinkedNotebookInfo = new LinkedNotebookInfo(linkedNotebook);
            if (businessNotebookGuid == null) {

                AuthResult authenticationResult;
                try {
                    // Authenticates with the main session's token, because the link belongs to the
                    // main account.
                    authenticationResult = noteStoreClient.authenticateToSharedNotebook(linkedNotebook.getSharedNotebookGlobalId(), mEvernoteSession.getAuthenticationToken());
                } catch (final EDAMSystemException ese) {
                    // Only SHARD_UNAVAILABLE, on a session whose note store URL contains the
                    // link's shard id, starts the probe. Every other system error is rethrown
                    // unchanged.
                    if (ese.getErrorCode() == ErrorCode.SHARD_UNAVAILABLE && mNoteStoreUrl != null && mNoteStoreUrl.contains(linkedNotebook.getShardId())) {
                        // probe the shard with this session's own token to tell a real outage from a broken link
                        boolean isShardDown = false;
                        try {
                            // A successful call, or any failure other than a SHARD_UNAVAILABLE
                            // system exception, leaves isShardDown false.
                            noteStoreClient.getSyncState(getAuthenticationToken());
                        } catch (Throwable e) {
                            if (e instanceof EDAMSystemException) {
                                isShardDown = ((EDAMSystemException) e).getErrorCode() == ErrorCode.SHARD_UNAVAILABLE;
                            }
                        }
                        if (isShardDown) {
                            LOGGER.error("Shard is actually down, throwing exception", null);
                            throw ese;
                        } else {
                            LOGGER.error("Shard is not actually down, but got SHARD_UNAVAILABLE. This is a LinkedNotebook corruption issue (DRDNOTE-25831). Consuming exception. LinkedNotebook will stay in REVOKED state.", ese);
                            // Returns null, so the caller gets no info for this link and no
                            // exception.
                            return null;
                        }
                    } else {
                        throw ese;
                    }
                }

                // Fetched with the shared-notebook token from the authentication above. Its
                // notebook guid then drives the getNotebook call below.
                final SharedNotebook shareNb = noteStoreClient.getSharedNotebookByAuth(authenticationResult.getAuthenticationToken());
                if (shareNb != null) {
                    businessLinkedNotebookInfo.sharedNotebook = shareNb;
                    businessNotebookGuid = shareNb.getNotebookGuid();
                } else {
                    LOGGER.debug("getLinkInfo()::shareNB == null", null);
                    return null;
                }
            }

            // now get the business notebook
            businessLinkedNotebookInfo.sharedNotebookUser = noteStoreClient.getNotebook(getAuthenticationToken(), businessNotebookGuid);

            // When the guid came from the local store, sharedNotebook is left unset and only
            // sharedNotebookUser is filled.
            return businessLinkedNotebookInfo;

        } finally {
            if (syncConnection != null) {
                syncConnection.release();
            }
        }
    }

    @Override
    public boolean needReauthentication() {
        // test setting that forces a single reauthentication
        if (TestPrefs.expireBusinessAuth.getValue()) {
            // The flag is cleared before returning, so the next call falls back to the superclass
            // check.
            TestPrefs.expireBusinessAuth.setValue(false);
            return true;
        }
        return super.needReauthentication();
    }

    @Override
    public void refreshAuthentication() throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        LOGGER.debug("refreshAuthentication()::mBusinessId=" + mBusinessId, null);
        try {
            // Holding mUserStoreLock keeps concurrent refreshes from mixing fields from two
            // authentication results.
            synchronized (mUserStoreLock) {
                AuthResult authenticationResult = mUserStoreClient.authenticateToBusiness(mEvernoteSession.getAuthenticationToken());
                // The lifetime is the difference of two server times, so the device clock does not
                // affect it. For example, an expiration of 1,000,000 and a current time of 400,000
                // pass 600,000.
                setAuthExpired(authenticationResult.getExpiration() - authenticationResult.getCurrentTime());
                mAuthToken = authenticationResult.getAuthenticationToken();
                mUser = authenticationResult.getUser();
                mNoteStoreUrl = authenticationResult.getNoteStoreUrl();
                mWebPrefixUrl = authenticationResult.getWebApiUrlPrefix();
                mAuthToken = authenticationResult.getAuthenticationToken();
                String utilityUrl = authenticationResult.getUrls().getUtilityUrl();
                // A null or empty utility URL becomes the web prefix with "utility" appended
                // directly. No separator is added, so the prefix must already end with one.
                mUtilityUrl = TextUtils.isEmpty(utilityUrl) ? mWebPrefixUrl + "utility" : utilityUrl;
            }
        } catch (EDAMUserException ue) {
            //check if we had a sso failure
            if (SyncService.isSsoFailure(getLoggedInAccount(), ue)) {
                LOGGER.error("BusinessSession::refreshAuthentication() failed, no SSO", null);
            } else {
                LOGGER.error("getBusinessSession", ue);
            }
            // The exception is rethrown after logging in both branches, and the fields above stay
            // as they were before the call.
            throw ue;
        }

    }

    /**
     * Returns the main session's unlink result, or 0 when nothing was removed locally.
     */
    public int unlinkLinkedNotebook(LinkedNotebook linkedNotebook) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        LOGGER.debug("Business: unlinkLinkedNotebook()::" + linkedNotebook.getShareName(), null);
        boolean doLocal = true;
        Account2 account = getLoggedInAccount();
        // Without a logged-in account, neither the remote nor the local step runs.
        if (account == null) {
            LOGGER.warn("null account info", null);
            return 0;
        }
        try {
            String businessNotebookGuid = account.getNoteStoreProvider().getNotebookGuidOf(linkedNotebook.getGuid());
            // The remote update runs only when a local notebook guid exists. Otherwise the method
            // goes straight to the local unlink.
            if (!TextUtils.isEmpty(businessNotebookGuid)) {
                NoteStoreConnection syncConnection = null;
                try {
                    syncConnection = getSyncConnection();
                    NotebookUpdate nbUpdate = new NotebookUpdate();
                    nbUpdate.setInMyList(false);
                    // Hides the business notebook from the user's list, using the main session's
                    // token.
                    syncConnection.getNoteStore().updateNotebook(mEvernoteSession.getAuthenticationToken(), businessNotebookGuid, nbUpdate);
                } finally {
                    if (syncConnection != null) {
                        syncConnection.release();
                    }
                }
            }
        } catch (EDAMSystemException | EDAMUserException | EDAMNotFoundException e) {
            // we is going to do a local delete
            LOGGER.error("unlinkLinkedNotebook()error", e);
        } catch (Exception e) {
            // Any other exception, including ThriftException, skips the local removal. This keeps
            // the local copy while the server state is unknown.
            LOGGER.error("unlinkLinkedNotebook()error", e);
            doLocal = false;
        }

        if (doLocal) {
            // Also reached after an EDAM error from the remote update, so the link is removed
            // locally even when the server refused the update.
            return mEvernoteSession.unlinkLinkedNotebook(linkedNotebook.getGuid());
        } else {
            //don't delete notebook if syncError
            return 0;
        }
    }

}
