/*
 * Holds a logged-in user's session. It authenticates by one of several credential paths, keeps the
 * resulting token, user object and service URLs, and hands out further sessions for linked
 * notebooks, single shared notes, public notes and the user's business. Those further sessions are
 * cached in two hashtables and one field, each guarded by its own lock object. The user object is
 * serialized to a per-user cache file after login and after every refresh, and the account-based
 * constructor reads it back instead of fetching it. A login that needs a second factor leaves the
 * session without a user until completeTwoFactor is called with the code.
 */
package com.evernote.client;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.edam.EdamEncoder;
import com.evernote.publicinterface.EvernoteLinks;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.expungeuser.presenter.ExpungeUserAuthPresenter;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.CredentialUtils;
import com.evernote.util.FeatureGate;
import com.evernote.util.GoogleSignInHelper;
import com.evernote.util.MiscUtils;
import com.evernote.util.PromoUtil;
import com.evernote.util.SessionStatistics;
import app.auth.AuthVerifier;
import app.auth.rpc.AuthRequest;
import app.auth.rpc.AuthResult;
import app.auth.rpc.PublicUserInfo;
import app.auth.rpc.UserUrls;
import app.userclient.TsdEligibility;
import app.userclient.TsdEligibilityRequest;
import app.image.Accounting;
import app.image.BusinessUserInfo;
import app.image.LinkedNotebook;
import app.image.Notebook;
import app.image.OpenIdCredential;
import app.image.SharedNotebook;
import app.image.User;
import app.model2.NoteStoreClient;
import app.ext.BroadcastKt;
import app.types.NotebookPrivilegeLevel;
import messagestore.MessageStoreClient;
import http.HttpClientFactory;
import device.DeviceInfo;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import logging2.Logger2;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.Hashtable;

public class EvernoteSession extends BaseSession {
    protected static final Logger2 LOGGER = Logger2.forTag(EvernoteSession.class.getSimpleName());
    /**
     * Linked-notebook clients keyed by the LinkedNotebook guid; read and written only while
     * holding mLinkedNBSessionLock.
     */
    private Hashtable<String, LinkedNotebookClient> mLinkedNbSessions = new Hashtable<>();
    /**
     * Single-note sessions keyed either by note-store URL (getSessionForNote) or by a public
     * note's full original URI (getSingleSessionForPublicNote); both kinds of key share this one
     * map and mLinkedSingleSessionLock.
     */
    private Hashtable<String, BaseSession> mLinkedSingleSessions = new Hashtable<>();
    /**
     * Cached business session, dropped when the user's business id changes or disappears; read and
     * written under mBusinessSessionLock.
     */
    private BusinessSession mBusinessSession;
    /**
     * Directory name appended to the user cache root by getUserCacheDirectory; the serialized user
     * goes into CACHE_FILE inside it.
     */
    public static final String CACHE_DIRECTORY = ".usercache";
    public static final String CACHE_FILE = "user.dat";
    private final Object mLinkedNBSessionLock = new Object();
    private final Object mLinkedSingleSessionLock = new Object();
    private final Object mBusinessSessionLock = new Object();
    /**
     * Set by the constructor when the server asks for a second factor, cleared by
     * completeTwoFactor.
     */
    private boolean mIsTwoFactorInProgress = false;
    /**
     * True only after creating or refreshing the business session failed with an error SyncService
     * classifies as needing business SSO; any success or a user without a business resets it.
     */
    private boolean mbNeedsBusinessSSO = false;
    private String mTwoFactorHint = null;
    /**
     * Stays 0 until login or the account constructor sets it; it selects the cache directory and
     * the account looked up in AccountUtils.
     */
    protected int mUserId = 0;
    /**
     * When true the constructor stops after reporting the password check to the expunge presenter,
     * so no user, URLs or cache are stored.
     */
    private boolean forExpungeUser = false;
    /**
     * Filled by storeUrls or the account constructor; when still null,
     * getMessageStoreSyncConnection calls refreshUrls once before giving up.
     */
    protected String mMessageStoreUrl = null;
    protected String mCommunicationEngineUrl;
    protected String mUserWebSocketUrl;
    /**
     * Returned by getLoggedInAccount, so every helper that needs the account returns null while
     * this is null; refreshAccount reloads it by mUserId.
     */
    @Nullable
    private Account2 mAccount;

    /**
     * Carries whichever credential form the user supplied; the login constructor picks its path
     * from which fields are non-null, and the Intent and Bundle forms use the same six extra keys.
     */
    public static class LoginCredentials {
        @Nullable
        public String username;
        @Nullable
        public String password;
        @Nullable
        public String tokenPayload;
        @Nullable
        public String bobAuthToken;
        @Nullable
        public String wechatAuthToken;
        @Nullable
        public String cmicAuthToken;

        public LoginCredentials() {
        }

        /**
         * Null fields are written as well, so a round trip through the intent yields null for them
         * again.
         */
        public void writeToIntent(Intent intent) {
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            intent.putExtra("token_payload", tokenPayload);
            intent.putExtra("bob_auth_token", bobAuthToken);
            intent.putExtra("wechat_auth_token", wechatAuthToken);
            intent.putExtra("cmic_auth_token", cmicAuthToken);
        }

        public LoginCredentials(Intent intent) {
            this(intent.getExtras());
        }

        /**
         * Reads back the keys writeToIntent writes; a key that is absent comes back as null.
         */
        public LoginCredentials(Bundle extras) {
            username = extras.getString("username");
            password = extras.getString("password");
            tokenPayload = extras.getString("token_payload");
            bobAuthToken = extras.getString("bob_auth_token");
            wechatAuthToken = extras.getString("wechat_auth_token");
            cmicAuthToken = extras.getString("cmic_auth_token");
        }
    }

    /**
     * Ordinary login: the same path with forExpungeUser false.
     */
    public EvernoteSession(LoginCredentials credentials, String noteStoreUrl, String consumerKey, String consumerSecret)
            throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException, VersionChecker.UnsupportedVersionException {
        this(credentials, noteStoreUrl, consumerKey, consumerSecret, false);
    }

    /**
     * Logs in with the given credentials; the result is a full session, a two-factor-pending
     * session, or, for expunge verification, only a callback.
     */
    public EvernoteSession(LoginCredentials credentials, String noteStoreUrl, String consumerKey, String consumerSecret, boolean forExpungeUser)
            throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException, VersionChecker.UnsupportedVersionException {
        super(noteStoreUrl);
        String deviceId = DeviceInfo.getDeviceId();

        LOGGER.debug("EvernoteSession::creation with userid and password", null);

        this.forExpungeUser = forExpungeUser;

        AuthResult authResult;
        // Path order matters: username plus password, or any bobAuthToken, wins over the token
        // paths; e.g. username set, password null, bobAuthToken null and wechatAuthToken set goes
        // to the wechat branch.
        if (credentials.username != null && credentials.password != null ||
            credentials.bobAuthToken != null) {
            AuthRequest authRequest = new AuthRequest();
            // With both a username and bobAuthToken the SSO token is sent and any password is
            // ignored; a bobAuthToken with no username sets neither name nor password, so the
            // request carries only consumer and device fields.
            if (credentials.username != null && credentials.bobAuthToken != null) {
                authRequest.setUsernameOrEmail(CredentialUtils.encode(credentials.username));
                authRequest.setSsoLoginToken(credentials.bobAuthToken);
            } else if (credentials.username != null && credentials.password != null) {
                authRequest.setUsernameOrEmail(CredentialUtils.encode(credentials.username));
                authRequest.setPassword(CredentialUtils.encode(credentials.password));
            }
            authRequest.setConsumerKey(consumerKey);
            authRequest.setConsumerSecret(consumerSecret);
            authRequest.setDeviceIdentifier(deviceId);
            authRequest.setDeviceDescription(DisplayUtils.getDeviceDescription());
            authRequest.setSupportsTwoFactor(true);
            authRequest.setSupportsBusinessOnlyAccounts(true);
            // Goes through the session's own user store client, unlike the OpenID branch below.
            authResult = mUserStoreClient.authenticateLongSessionV2(authRequest);
        } else if (credentials.wechatAuthToken != null) {
            authResult = mUserStoreClient.buildAuthenticationResultByAuthToken(credentials.wechatAuthToken);
        } else if (credentials.cmicAuthToken != null) {
            // The verifier exchanges the cmic token for an auth token, and its two-factor flag and
            // hint overwrite those on the built result.
            AuthVerifier verify = new AuthVerifier();
            verify.authenticate(credentials.cmicAuthToken);
            authResult = mUserStoreClient.buildAuthenticationResultByAuthToken(verify.getAuthToken());
            authResult.setSecondFactorRequired(verify.getTwoFactorEnabled());
            authResult.setSecondFactorDeliveryHint(verify.getTwoFactorHint());
        } else {
            // Reached only when no other token is set; tokenPayload is turned into an OpenID
            // credential.
            OpenIdCredential mOpenIdCredential = GoogleSignInHelper.getInstance().createGoogleCredentials(credentials.tokenPayload);
            // The whole request runs under the MiscUtils class lock, so concurrent constructors
            // taking this path run one at a time.
            synchronized (MiscUtils.class) {
                AuthRequest authRequest = new AuthRequest();
                authRequest.setOpenIdCredential(mOpenIdCredential);
                // Uses the static consumer key and secret, not the constructor's arguments.
                authRequest.setConsumerKey(getConsumerKey());
                authRequest.setConsumerSecret(getConsumerSecret());
                authRequest.setDeviceIdentifier(DeviceInfo.getDeviceId());
                authRequest.setDeviceDescription(DisplayUtils.getDeviceDescription());
                authRequest.setSupportsTwoFactor(true);
                authRequest.setSupportsBusinessOnlyAccounts(true);
                // A separate client is built against the bootstrap service host with user id 0's
                // directory, because no user is known yet.
                String webServiceHost = BootstrapManager.getInstance().getServiceHost();
                app.auth.rpc.UserStoreClient client;
                // reading the field makes sure HttpClientFactory is initialized
                int initState = HttpClientFactory.INIT_STATE;
                client = EdamEncoder.createAuthUserStoreClient(
                        webServiceHost,
                        0,
                        DeviceInfo.getUserAgent(),
                        null,
                        new File(AccountUtils.file().getDirectoryPath(0)));

                authResult = client.authenticateLongSessionV2(authRequest);
            }
        }

        if (forExpungeUser) {
            // Without a result or user the presenter gets user id -1 and no second factor.
            int userId = -1;
            boolean twoFactorState = false;
            String deliveryHint = null;
            if (authResult != null && authResult.getUser() != null) {
                userId = authResult.getUser().getId();
                twoFactorState = authResult.isSecondFactorRequired();
                deliveryHint = authResult.getSecondFactorDeliveryHint();
            }
            if (twoFactorState) {
                // Server expiration minus server current time gives the remaining lifetime, which
                // is added to the local clock so device clock skew does not shift it; e.g.
                // 1,000,600,000 minus 1,000,000,000 gives 600,000 ms, expiring ten minutes from
                // now.
                long expiresIn = authResult.getExpiration() - authResult.getCurrentTime();
                mAuthExpiry = System.currentTimeMillis() + expiresIn;
                mIsTwoFactorInProgress = true;
                mTwoFactorHint = deliveryHint;
                mAuthToken = authResult.getAuthenticationToken();
            }

            ExpungeUserAuthPresenter.notifyPasswordVerifySuccess(userId, twoFactorState, deliveryHint);
            return;
        }

        // The token kept here is the intermediate one that completeTwoFactor sends back; returning
        // before mUser is set leaves user data empty until that call.
        if (authResult.isSecondFactorRequired()) {
            long expiresIn = authResult.getExpiration() - authResult.getCurrentTime();
            mAuthExpiry = System.currentTimeMillis() + expiresIn;
            mIsTwoFactorInProgress = true;
            mTwoFactorHint = authResult.getSecondFactorDeliveryHint();
            mAuthToken = authResult.getAuthenticationToken();
            return;
        }

        // Same remaining-lifetime calculation as above, handed to the base class.
        setAuthExpired(authResult.getExpiration() - authResult.getCurrentTime());
        mUser = authResult.getUser();
        // The overridden storeUrls also picks up the message store, web socket and communication
        // engine URLs.
        storeUrls(authResult.getUrls());
        mAuthToken = authResult.getAuthenticationToken();
        mUserId = mUser.getId();
        // Looked up only after mUserId is set; it can still be null if no stored account has that
        // id.
        mAccount = AccountUtils.accountManager().getAccountById(mUserId);
        if (authResult.getUrls() != null && authResult.getUrls().getUserStoreUrl() != null) {
            String userStoreUrl = authResult.getUrls().getUserStoreUrl();
            Account2 loggedInAccount = getLoggedInAccount();
            // A user store URL already saved on the account is kept; the client is switched only
            // when there is no account or that saved URL is empty.
            if (loggedInAccount == null || TextUtils.isEmpty(loggedInAccount.getAccountInfo().getUserStoreUrl())) {
                setUserStoreClient(userStoreUrl);
            }
        }

        // Copies the URLs and user fields into the stored account info; it relies on mUserId being
        // set above.
        userInfoUpdated();

        if (mUser != null) {
            LOGGER.debug("first login storing object in cache", null);
            cacheUserObject();
        }
        // The business session is created eagerly, but any failure is swallowed so the login still
        // succeeds; mbNeedsBusinessSSO may record why it failed.
        try {
            getBusinessSession(Evernote.getAppContext());
        } catch (Exception e) {
        }
    }

    /**
     * Restores a session from a stored account and its token without authenticating again.
     */
    public EvernoteSession(String consumerKey, Account2 accInfo, String noteStoreUrl,
                           String webPrefixUrl, String scUrl, String msUrl)
            throws ThriftException, VersionChecker.UnsupportedVersionException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        super(consumerKey, accInfo.getAccountInfo().getUserStoreUrl());

        LOGGER.debug("EvernoteSession::accInfo::from authToken", null);
        mAccount = accInfo;
        mAuthToken = accInfo.getAccountInfo().getAuthToken();
        mNoteStoreUrl = noteStoreUrl;
        mUserStoreUrl = accInfo.getAccountInfo().getUserStoreUrl();
        mUtilityUrl = accInfo.getAccountInfo().getUtilityUrl();
        mWebPrefixUrl = webPrefixUrl;
        mUserWebSocketUrl = scUrl;
        mMessageStoreUrl = msUrl;
        mCommunicationEngineUrl = accInfo.getAccountInfo().getCommunicationEngineUrl();
        mUserId = accInfo.getUserId();
        mWorkspaceDashboardUrl = accInfo.getAccountInfo().getWorkspaceDashboardUrl();

        // URLs are refreshed when any required one is missing; a missing dashboard URL counts only
        // if the account has the workspaces feature.
        if (mUserStoreUrl == null || mUtilityUrl == null || mCommunicationEngineUrl == null ||
            (mWorkspaceDashboardUrl == null &&
             AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.WORKSPACES, accInfo))) {

            refreshUrls();
        }

        // The server is asked for the user only when no readable cache file exists.
        mUser = getCachedUser(mUserId);
        if (mUser == null) {
            mUser = getUser();
        }
    }

    /**
     * Always false, so base-class checks never trigger reauthentication of this session;
     * isTwoFactorAuthTokenExpired uses the base-class check instead.
     */
    @Override
    protected boolean needReauthentication() {
        return false;
    }

    @Override
    public String getAuthenticationToken() throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        // Taken under mUserStoreLock, so a caller waits while refreshAuthentication is replacing
        // the token.
        synchronized (mUserStoreLock) {
            return mAuthToken;
        }
    }

    /**
     * Uri.encode escapes the redirect's slash, question mark, equals and ampersand; e.g. basePath
     * "phone" gives
     * redirect=%2Fbusiness%2FBusinessHome.action%3Fembed%3Dtrue%26layout%3Dandroid_phone.
     */
    public String getBusinessLibraryUrl(String basePath) throws EDAMUserException, ThriftException, EDAMSystemException, EDAMNotFoundException {
        return getServiceUrl()
                + "/setAuthToken?auth="
                + Uri.encode(getAuthenticationToken())
                + "&redirect="
                + Uri.encode("/business/BusinessHome.action?embed=true&layout=android_" + basePath);
    }

    @Nullable
    public BusinessSession getBusinessSession() throws ThriftException, EDAMUserException, EDAMSystemException, EDAMNotFoundException, VersionChecker.UnsupportedVersionException {
        return getBusinessSession(Evernote.getAppContext());
    }

    /**
     * forShare is true, so getSessionForNote skips the business-account probe; null when there is
     * no account or no note store URL for the note.
     */
    public BaseSession getVelviTraShareNoteSession(String noteGuid) throws Exception {
        Account2 account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        String noteStoreUrl = account.getSessionHelper().getVelvitraNoteStoreUrl(noteGuid);
        if (!TextUtils.isEmpty(noteStoreUrl)) {
            return getSessionForNote(noteStoreUrl, noteGuid, true);
        }
        return null;
    }

    /**
     * Same as the note variant, but the session is looked up without a note guid.
     */
    public BaseSession getVelviTraShareNoteSessionBySpaceId(String spaceId) throws Exception {
        Account2 account = getLoggedInAccount();
        if (account == null) {
            return null;
        }

        String noteStoreUrl = account.getSessionHelper().getVelvitraNoteStoreUrlBySpaceId(spaceId);
        if (!TextUtils.isEmpty(noteStoreUrl)) {
            return getSessionForNote(noteStoreUrl, null, true);
        }
        return null;
    }

    /**
     * Opens a fresh note store client on the given shard, authenticates to the shared notebook
     * with the key and this session's token, and assembles the linked notebook from the share and
     * its notebook.
     */
    public LinkedNotebookInfo getLinkedNotebookInfo(String url, String key) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        SyncConnection<NoteStoreClient> connection = null;
        LinkedNotebookInfo info = null;
        File file = null;
        try {
            // If the directory lookup fails, file stays null and is passed on as is.
            file = new File(AccountUtils.file().getDirectoryPath(mUserId));
        } catch (Exception e) {
            EvernoteSession.LOGGER.error("getLinkedNotebookInfo", null);
        }

        try {
            NoteStoreClient noteStore = EdamEncoder.createNoteStoreClient(mServiceUrl, url, file);
            connection = new NoteStoreConnection(noteStore);
            NoteStoreClient client = connection.getClient();

            // The shared-notebook token from this call is used for the following two requests, not
            // the user's own token.
            AuthResult authResult = client.authenticateToSharedNotebook(key, getAuthenticationToken());
            String tokenStr = authResult.getAuthenticationToken();
            PublicUserInfo pUserInfo = authResult.getPublicUserInfo();
            LinkedNotebook ln = new LinkedNotebook();
            ln.setShardId(url);
            ln.setUsername(pUserInfo.getUsername());
            // info wraps ln before its guid, global id and share name are set; the later setters
            // change that same object.
            info = new LinkedNotebookInfo(ln);

            SharedNotebook sharedNotebook = client.getSharedNotebookByAuth(tokenStr);
            info.sharedNotebook = sharedNotebook;
            info.ownerUserId = pUserInfo.getUserId();
            // notebookName gets the owner's username; the notebook's own name goes into the share
            // name below.
            info.notebookName = pUserInfo.getUsername();

            LOGGER.debug("getLinkedNotebookInfo()::sharedNotebook: " + sharedNotebook, null);
            ln.setGuid(sharedNotebook.getNotebookGuid());

            ln.setSharedNotebookGlobalId(sharedNotebook.getGlobalId());

            Notebook nb = client.getNotebook(authResult.getAuthenticationToken(), sharedNotebook.getNotebookGuid());

            info.sharedNotebookUser = nb;

            ln.setShareName(nb.getName());
            LOGGER.debug("getLinkedNotebookInfo(): " + ln, null);
        } finally {
            if (connection != null) {
                // Released in finally so an exception from any remote call still frees the
                // connection.
                connection.release();
            }
        }
        return info;
    }

    /**
     * Scans every linked notebook of the user for one whose shared-notebook global id equals ln's;
     * returns false when the client or ln is null, and a null global id on ln never matches.
     */
    public boolean isNotebookLinked(LinkedNotebook ln) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        boolean isLinked = false;
        SyncConnection<NoteStoreClient> connection = null;
        try {
            connection = getSyncConnection();
            NoteStoreClient client = connection.getClient();
            LOGGER.debug("isNotebookLinked: " + ln, null);
            if (client != null && ln != null) {
                final String guid = ln.getSharedNotebookGlobalId();

                for (LinkedNotebook linkedNotebook : client.listLinkedNotebooks(getAuthenticationToken())) {
                    if (linkedNotebook != null) {
                        String id = linkedNotebook.getSharedNotebookGlobalId();
                        if (id != null && id.equals(guid)) {
                            isLinked = true;
                            break;
                        }
                    }
                }
            }
        } finally {
            if (connection != null) {
                connection.release();
            }
        }
        return isLinked;
    }

    /**
     * Creates the linked notebook on the server and returns the server's copy, or null when no
     * client is available.
     */
    public LinkedNotebook linkSharedNotebook(LinkedNotebook ln) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        SyncConnection<NoteStoreClient> connection = null;
        LinkedNotebook linkedNotebook = null;

        LOGGER.debug("linkSharedNotebook()::" + ln.getShareName(), null);
        int max = ln.getUpdateSequenceNum();
        // Only a notebook with update sequence number 0 or less is sent; e.g. USN 5 throws
        // EDAMUserException before any connection is opened.
        if (max > 0) {
            LOGGER.warn("linkSharedNotebook():: USN is higher than 0, can't create linked notebook", null);
            throw new EDAMUserException();
        }
        try {
            connection = getSyncConnection();
            NoteStoreClient client = connection.getClient();
            LOGGER.debug("Linking shared notebook: " + ln, null);
            if (client != null) {
                linkedNotebook = client.createLinkedNotebook(getAuthenticationToken(), ln);
            }
        } finally {
            if (connection != null) {
                connection.release();
            }
        }

        return linkedNotebook;
    }

    public int unlinkLinkedNotebook(String guid) throws EDAMNotFoundException, EDAMUserException, EDAMSystemException, ThriftException {
        SyncConnection<NoteStoreClient> connection = null;
        // Stays -1 when no client is available; otherwise it holds the server's returned count.
        int expungedCount = -1;

        LOGGER.debug("unlinkLinkedNotebook()::" + guid, null);
        try {
            connection = getSyncConnection();
            NoteStoreClient client = connection.getClient();
            if (client != null) {
                LOGGER.debug("Unlinking shared notebook: " + guid, null);
                expungedCount = client.expungeLinkedNotebook(getAuthenticationToken(), guid);
            }
        } finally {
            if (connection != null) {
                connection.release();
            }
        }

        return expungedCount;
    }

    public PublicUserInfo getPublicUserInfo(String uri) throws EDAMUserException, ThriftException, EDAMSystemException, EDAMNotFoundException {
        return mUserStoreClient.getPublicUserInfo(uri);
    }

    /**
     * Resolves the owner's shard from public user info, opens a note store client on that shard
     * and fetches the notebook by owner id and URI.
     */
    public Notebook getPublicNotebook(String publicNBUserName, String publicNBUri)
            throws EDAMUserException, ThriftException, EDAMSystemException, EDAMNotFoundException {
        LOGGER.debug("getPublicNotebook()::publicNBUserName=" + publicNBUserName + "::publicNBUri=" + publicNBUri, null);

        Notebook notebook = null;
        SyncConnection<NoteStoreClient> connection = null;

        File file = null;
        try {
            file = new File(AccountUtils.file().getDirectoryPath(mUserId));
        } catch (Exception e) {
            LOGGER.error("getLinkedNotebookInfo", null);
        }

        try {
            PublicUserInfo userInfo = mUserStoreClient.getPublicUserInfo(publicNBUserName);
            String url = userInfo.getShardId();

            connection = new NoteStoreConnection(EdamEncoder.createNoteStoreClient(mServiceUrl, url, file));
            final NoteStoreClient client = connection.getClient();
            notebook = client.getPublicNotebook(userInfo.getUserId(), publicNBUri);

        } finally {
            if (connection != null) {
                connection.release();
            }

        }
        return notebook;
    }

    /**
     * Returns the cached client for the notebook guid, creating it on first use; a notebook of the
     * user's own business is served by the business session instead.
     */
    public LinkedNotebookClient getLinkedNotebookSession(Context context, final LinkedNotebook ln)
            throws EDAMUserException, ThriftException, EDAMSystemException, EDAMNotFoundException, VersionChecker.UnsupportedVersionException {
        LinkedNotebookClient linkedSession;
        synchronized (mLinkedNBSessionLock) {
            Accounting accounting = getUser().getAccounting();
            // Business ids are compared only when the user's accounting has one set.
            if (accounting.isSetBusinessId() && accounting.getBusinessId() == ln.getBusinessId()) {
                return getBusinessSession(context);
            }

            if ((linkedSession = mLinkedNbSessions.get(ln.getGuid())) == null) {
                linkedSession = new LinkedNotebookClient(context, ln, this);
                mLinkedNbSessions.put(ln.getGuid(), linkedSession);
                // A new client is returned at once, without the reauthentication check below.
                return linkedSession;
            }
        }

        // The check runs on the client's own monitor after the map lock is released, so a slow
        // refresh does not block lookups of other notebooks.
        synchronized (linkedSession) {
            if (linkedSession.needReauthentication()) {
                EvernoteSession.LOGGER.info("EvernoteSession()::linkedSession Needs Reauthentication" + ln.getShareName(), null);
                linkedSession.refreshAuthentication();
            }
            return linkedSession;
        }
    }

    /**
     * Maps the note to its notebook guid and then to the linked notebook row before delegating;
     * null when there is no account.
     */
    public LinkedNotebookClient getLinkedNotebookSessionWithNote(Context context, String noteGuid)
            throws VersionChecker.UnsupportedVersionException, EDAMUserException, ThriftException, EDAMSystemException, EDAMNotFoundException {
        Account2 account = getLoggedInAccount();
        if (account == null) {
            LOGGER.warn("getLinkedNotebookSessionWithNote - mAccount is null", null);
            return null;
        }

        String nbGuid = account.getUiHelper().getNotebookGuidForNote(noteGuid);
        LinkedNotebook ln = account.getNotesProvider().getRowByGuid(nbGuid);
        return getLinkedNotebookSession(context, ln);
    }

    /**
     * Looks up a linked notebook client by guid, loading the notebook row from the provider on a
     * cache miss.
     */
    public LinkedNotebookClient getLinkedNotebookSession(final String guid) throws Exception {
        // An empty guid throws only when the trial has expired; otherwise it just yields null.
        if (TextUtils.isEmpty(guid)) {
            if (AccountUtils.features().isTrialExpired()) {
                throw new IllegalArgumentException("Cannot use null to create LinkedNotebookSession. Did you intend to call getSingleSessionWithNoteIfSingleNoteShare() instead? ");
            } else {
                return null;
            }
        }

        LinkedNotebookClient linkedSession;

        synchronized (mLinkedNBSessionLock) {
            linkedSession = mLinkedNbSessions.get(guid);
        }

        // A cache hit is returned without the reauthentication check the context overload does.
        if (linkedSession != null) {
            return linkedSession;
        }

        Cursor cursor = null;
        try {
            final Context appContext = Evernote.getAppContext();

            Account2 account = getLoggedInAccount();
            if (account == null) {
                LOGGER.warn("getLinkedNotebookSession - mAccount is null", null);
                return null;
            }

            // Only rows whose sync_mode is not the REVOKED privilege value and whose guid matches
            // are read; the first such row is used.
            cursor = account.getNotesProvider().query(ProviderContract.LinkedNotebookUri.CONTENT_URI,
                    SyncService.LINKED_NOTEBOOK_PROJECTION,
                    "sync_mode!=? AND guid =?",
                    new String[]{String.valueOf(NotebookPrivilegeLevel.REVOKED.getValue()), guid},
                    null);

            return cursor != null && cursor.moveToFirst()
                    ? getLinkedNotebookSession(appContext, SyncService.linkedNotebookFromCursor(cursor))
                    : null;
        } finally {
            // Closed in finally on every path; an error while closing is logged and not rethrown.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable t) {
                    LOGGER.error(t, null);
                }
            }
        }
    }

    public BaseSession getSingleSessionWithNote(String noteGuid) throws Exception {
        Account2 account = getLoggedInAccount();
        if (account == null) {
            return null;
        }

        String noteStoreUrl = account.getSessionHelper().getNoteStoreUrlForNote(noteGuid);
        if (!TextUtils.isEmpty(noteStoreUrl)) {
            return getSessionForNote(noteStoreUrl, noteGuid, false);
        }
        return null;
    }

    /**
     * No account check here; getSessionForNote does it.
     */
    public BaseSession getSingleSession(String url, String noteGuid) throws Exception {
        return getSessionForNote(url, noteGuid, false);
    }

    /**
     * Gives a session only when the session helper finds share info for the note; null otherwise.
     */
    public BaseSession getSingleSessionWithNoteIfSingleNoteShare(String noteGuid) throws Exception {
        Account2 account = getLoggedInAccount();
        if (account == null) {
            return null;
        }

        EvernoteLinks.NoteLinkInfo linkInfo = account.getSessionHelper().findNoteShareInfo(noteGuid);
        return linkInfo != null ? getSessionForNote(linkInfo.url, linkInfo.guid, false) : null;
    }

    /**
     * Authenticates to a public note with its key and caches the resulting session under the
     * note's full original URI.
     */
    public BaseSession getSingleSessionForPublicNote(@Nullable PublicNoteUrl publicNoteUrl) throws Exception {
        if (publicNoteUrl == null) {
            return null;
        }
        final String noteGuid = publicNoteUrl.getNoteGuid();
        String mapKey;

        mapKey = publicNoteUrl.getOriginalUri().toString();
        synchronized (mLinkedSingleSessionLock) {
            // Fast path: returns an existing session under the lock before any network work.
            if (mLinkedSingleSessions.containsKey(mapKey)) {
                return mLinkedSingleSessions.get(mapKey);
            }
        }

        final String noteStoreUrl = publicNoteUrl.getShardUri().toString();
        // The shard session is created or reused under its note-store URL key in the same map; it
        // is used only to run the authentication below.
        BaseSession session = getSessionForNote(noteStoreUrl, noteGuid, true);
        if (session == null) {
            return null;
        }

        final Context appContext = Evernote.getAppContext();
        SyncConnection<NoteStoreClient> connection = null;
        synchronized (mLinkedSingleSessionLock) {
            // Checked again under the lock, so two threads arriving together authenticate only
            // once and share one session.
            BaseSession singleSession = mLinkedSingleSessions.get(mapKey);
            if (singleSession == null) {
                try {
                    connection = session.getSyncConnection();
                    AuthResult authResult = connection.getClient().authenticateToSharedNote(
                            noteGuid,
                            publicNoteUrl.getNoteKey(),
                            getAuthenticationToken());
                    String sharedKey = authResult.getAuthenticationToken();
                    // The new session carries the shared-note token, not the user's token.
                    singleSession = new NoteEmailSession(appContext, noteStoreUrl, this, sharedKey);
                    mLinkedSingleSessions.put(mapKey, singleSession);
                } finally {
                    if (connection != null) {
                        connection.release();
                    }

                }
            }
            return singleSession;
        }
    }

    /**
     * Returns the one NoteEmailSession per note-store URL, or null for an empty URL or no account.
     */
    private BaseSession getSessionForNote(String noteStoreUrl, String noteGuid, boolean forShare) throws Exception {
        if (TextUtils.isEmpty(noteStoreUrl)) {
            return null;
        }  else {
            Account2 account = getLoggedInAccount();
            if (account == null) {
                return null;
            }

            BaseSession session;
            synchronized (mLinkedSingleSessionLock) {
                BaseSession singleSession = mLinkedSingleSessions.get(noteStoreUrl);
                if (singleSession == null) {
                    singleSession = new NoteEmailSession(Evernote.getAppContext(), noteStoreUrl, this);
                    mLinkedSingleSessions.put(noteStoreUrl, singleSession);
                }
                session = singleSession;
                if (!forShare) {
                    // The probe runs only when not sharing, a note guid is given and the account
                    // is a business account.
                    if (noteGuid != null && account.getAccountInfo().isBusinessAccount()) {
                        // A note the single session can't read is looked up in the business account;
                        // the first connection is released only after that lookup
                        NoteStoreConnection connection = null;
                        try {
                            boolean needToCheckBusiness = true;
                            try {
                                connection = session.getSyncConnection();
                                // All flags are false and the returned note is discarded; the call
                                // only tests whether this session can read the note.
                                session.getNote(connection, noteGuid, false, false, false, false);
                                needToCheckBusiness = false;
                            } catch (EDAMUserException e) {
                            }
                            if (needToCheckBusiness) {
                                NoteStoreConnection businessConnection = null;
                                try {
                                    session = getBusinessSession(Evernote.getAppContext());
                                    businessConnection = session.getSyncConnection();
                                    // If the business session cannot read the note either, the
                                    // exception propagates; otherwise the business session is
                                    // returned instead.
                                    session.getNote(businessConnection, noteGuid, false, false, false, false);
                                } finally {
                                    if (businessConnection != null) {
                                        businessConnection.release();
                                    }
                                }
                            }
                        } finally {
                            if (connection != null) {
                                connection.release();
                            }
                        }
                    }
                }
                return session;
            }
        }
    }

    @Override
    @Nullable
    protected Account2 getLoggedInAccount() {
        // Returns the stored field, not a fresh lookup; refreshAccount reloads it.
        return mAccount;
    }

    /**
     * Builds a new message store connection per call, or returns null when no URL is known even
     * after one refresh.
     */
    public SyncConnection<MessageStoreClient> getMessageStoreSyncConnection()
            throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        File file = null;
        try {
            file = new File(AccountUtils.file().getDirectoryPath(mUserId));
        } catch (Exception e) {
            EvernoteSession.LOGGER.error("getSyncConnection", e);
        }
        if (mMessageStoreUrl == null) {
            refreshUrls();
            if (mMessageStoreUrl == null) {
                return null;
            }
        }

        MessageStoreClient client = EdamEncoder.createMessageStoreClient(mMessageStoreUrl, null, null, file);
        return new SyncConnection<>(client);
    }

    /**
     * Synchronized on the session; a new utility client is built for each call and filled with
     * 7-day and 30-day session and active-day counts.
     */
    public synchronized TsdEligibility getTsdEligibility() throws ThriftException, EDAMSystemException, EDAMNotFoundException, EDAMUserException {
        app.userclient.UserStoreClient client = EdamEncoder.createUserClient(mUtilityUrl, getUserAgent());
        TsdEligibilityRequest request = new TsdEligibilityRequest();
        SessionStatistics stats = mAccount.createAsyncExecutor();
        request.setNumSessionsLast7Days(stats.getSessionCount(7));
        request.setNumSessionsLast30Days(stats.getSessionCount(30));
        request.setNumDaysActiveLast7Days(stats.getActiveDayCount(7));
        request.setNumDaysActiveLast30Days(stats.getActiveDayCount(30));
        return client.getTsdEligibilityV2(getAuthenticationToken(), request);
    }


    private static String getUserCacheDirectory(int userId) throws FileNotFoundException {
        // The result is the user cache root, a file separator and ".usercache"; a
        // FileNotFoundException from the root lookup reaches the caller.
        return String.format("%s%s%s", AccountUtils.file().getUserCacheRoot(userId, true), File.separator, CACHE_DIRECTORY);
    }

    /**
     * Serializes mUser to user.dat in the cache directory, creating the directory if needed, so
     * getCachedUser can restore it without a server call.
     */
    private void cacheUserObject() {
        LOGGER.debug("storeUserObjectInCache:caching user object to disk", null);
        FileOutputStream fos = null;
        String outFile = null;
        try {
            outFile = getUserCacheDirectory(mUserId);

            File dir = new File(outFile);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            outFile = outFile + File.separator + CACHE_FILE;
            LOGGER.debug("storeUserObjectInCache:user cache file path = " + outFile, null);

            long begin = System.nanoTime();

            fos = new FileOutputStream(outFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos, 16384);
            // Flushing the object stream, then the buffer, then syncing the descriptor puts every
            // byte on disk before close; syncing first would miss buffered data.
            ObjectOutputStream os = new ObjectOutputStream(bos);
            os.writeObject(mUser);
            os.flush();
            bos.flush();
            fos.getFD().sync();
            fos.close();
            long end = System.nanoTime();

            // Nanoseconds divided by 1,000,000 gives whole milliseconds; e.g. 2,500,000 ns logs 2.
            LOGGER.debug("storeUserObjectInCache:time to serialize user obj = " + ((end - begin) / 1000000), null);
        } catch (Throwable t) {
            LOGGER.error("storeUserObjectInCache:", t);
            try {
                if (fos != null) {
                    fos.close();
                }

                // On failure the partial file is deleted so a later getCachedUser does not read
                // truncated data.
                if (outFile != null) {
                    File f = new File(outFile);
                    if (f.exists()) {
                        f.delete();
                    }
                }
            } catch (Throwable e) {
                LOGGER.error("writeToCache", e);
            }
        }
    }

    public void refreshAccount() {
        mAccount = AccountUtils.accountManager().getAccountById(mUserId);
    }

    @Override
    public void refreshAuthentication() throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        synchronized (mUserStoreLock) {
            // Token, expiry and user are all replaced under mUserStoreLock, so
            // getAuthenticationToken waits until the swap is done.
            AuthResult authResult = mUserStoreClient.refreshAuthentication(getAuthenticationToken());
            mAuthToken = authResult.getAuthenticationToken();
            setAuthExpired(authResult.getExpiration() - authResult.getCurrentTime());

            // refreshUser here also re-caches the user and updates the user and premium data.
            refreshUser();
        }
    }

    @Override
    protected void storeUrls(UserUrls urls) {
        // The base class runs first, even for null; the three extra URLs below change only when
        // the server set them and otherwise keep their old values.
        super.storeUrls(urls);

        if (urls == null) {
            LOGGER.warn("storeUrls - urls is null; returning now", null);
            return;
        }

        if (urls.isSetMessageStoreUrl()) {
            mMessageStoreUrl = urls.getMessageStoreUrl();
        }

        if (urls.isSetUserWebSocketUrl()) {
            mUserWebSocketUrl = urls.getUserWebSocketUrl();
        }

        if (urls.isSetCommunicationEngineUrl()) {
            mCommunicationEngineUrl = urls.getCommunicationEngineUrl();
        }
    }

    @Override
    protected void userInfoUpdated() throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        User user = getUser();
        // The shard id is taken from the user before the account info is written.
        mShardId = user.getShardId();

        LOGGER.debug("userInfoUpdated() noteStoreUrl=" + mNoteStoreUrl + " webPrefixUrl=" + mWebPrefixUrl, null);

        // Looked up fresh by mUserId rather than taken from mAccount.
        Account2 account = AccountUtils.accountManager().getAccountById(mUserId);
        userInfoUpdated(user, account != null ? account.getAccountInfo() : null);
    }

    public void userInfoUpdated(@Nullable User user, @Nullable AccountInfo2 accountInfo) {
        // Nothing is written when either object is null or their ids differ.
        if (user == null || accountInfo == null) {
            LOGGER.warn("userInfoUpdated - either/both User or AccountInfo are null; aborting", null);
            return;
        }

        if (user.getId() != accountInfo.accountId) {
            LOGGER.warn("userInfoUpdated - user id on User and AccountInfo object do not match; aborting", null);
            return;
        }

        // Compared before setPhotoLastUpdated overwrites the stored value; the broadcast goes out
        // only when the timestamp changed.
        boolean firePhotoChangedBroadcast = accountInfo.getPhotoLastUpdated() != user.getPhotoLastUpdated();
        accountInfo.setNoteStoreUrl(mNoteStoreUrl, false);
        accountInfo.setWebPrefixUrl(mWebPrefixUrl, false);
        accountInfo.setUserStoreUrl(mUserStoreUrl, false);
        accountInfo.setUtilityUrl(mUtilityUrl, false);
        accountInfo.setUserWebSocketUrl(mUserWebSocketUrl, false);
        accountInfo.setMessageStoreUrl(mMessageStoreUrl, false);
        accountInfo.setCommunicationEngineUrl(mCommunicationEngineUrl, false);
        accountInfo.setShardId(mShardId, false);
        accountInfo.setName(user.getName(), false);
        accountInfo.setUsername(user.getUsername(), false);
        accountInfo.setPhotoUrl(user.getPhotoUrl(), false);
        accountInfo.setPhotoLastUpdated(user.getPhotoLastUpdated(), false);
        accountInfo.setEmail(user.getEmail(), false);
        accountInfo.setWorkspaceDashboardUrl(mWorkspaceDashboardUrl, false);
        accountInfo.setSyncSettings(user.getLoginChannels());
        // Called once after all the setters above.
        accountInfo.saveChanges();
        if (firePhotoChangedBroadcast) {
            BroadcastKt.sendAppBroadcast(Evernote.getAppContext(), new Intent("com.obnevio.action.USER_SYNC"));
        }
    }

    /**
     * Reads the user object cached on disk; a cache file that can't be read is deleted.
     *
     * @return the cached User, or null if there is none
     */
    @Nullable
    public static User getCachedUser(int userId) {
        User user = null;
        File userObjFile = null;
        FileInputStream fis = null;
        try {
            userObjFile = getUserObjectFile(userId);
            if (userObjFile != null && userObjFile.exists()) {

                LOGGER.debug("getCachedUser:loading from cached file...", null);

                long begin = System.nanoTime();

                // The streams are not closed on the success path here; the finally block closes
                // the file stream.
                fis = new FileInputStream(userObjFile);
                ObjectInputStream ois = new ObjectInputStream(fis);
                user = (User) ois.readObject();
                long end = System.nanoTime();

                LOGGER.debug("getCachedUser:time to de-serialize user obj  = " + ((end - begin) / 1000000), null);

            } else {
                LOGGER.debug("getCachedUser:user obj file does not exist", null);
            }

        } catch (Throwable t) {
            // Any failure, including a bad cast or a class change, discards the result and deletes
            // the file, so the next start falls back to the server.
            user = null;
            LOGGER.error("getCachedUser:could not read user object from cache", t);
            try {
                if (fis != null) {
                    fis.close();
                    // Set to null so the finally block does not close it a second time.
                    fis = null;
                }
                if (userObjFile != null && userObjFile.exists()) {
                    userObjFile.delete();
                }
            } catch (Throwable th) {
            }

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Throwable throwable) {
                }
            }
        }

        return user;
    }

    @Override
    public User refreshUser() throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        // After the base refresh, a non-null user is cached to disk and pushed to SyncService; the
        // possibly null mUser is returned.
        super.refreshUser();

        if (mUser != null) {
            LOGGER.debug("storing object in cache", null);
            cacheUserObject();

            LOGGER.debug("saving user and premium info", null);
            SyncService.updateUserAndPremium(this, Evernote.getAppContext(), mUser, null);
        }
        return mUser;
    }

    /**
     * Finishes a pending two-factor login with the intermediate token kept by the constructor and
     * the user's code.
     */
    public void completeTwoFactor(String code)
            throws ThriftException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        LOGGER.debug("EvernoteSession::completingTwoFactorAuth", null);
        String deviceId = DeviceInfo.getDeviceId();
        AuthResult authResponse = mUserStoreClient.completeTwoFactorAuthentication(mAuthToken, code, deviceId, DisplayUtils.getDeviceDescription());
        // Cleared before the response is processed, so it is already false if a later step throws.
        mIsTwoFactorInProgress = false;

        setAuthExpired(authResponse.getExpiration() - authResponse.getCurrentTime());

        mUser = authResponse.getUser();
        // The note store and web prefix URLs come straight from the response fields rather than
        // through storeUrls.
        mNoteStoreUrl = authResponse.getNoteStoreUrl();
        mWebPrefixUrl = authResponse.getWebApiUrlPrefix();
        mAuthToken = authResponse.getAuthenticationToken();
        mUserId = mUser.getId();
        userInfoUpdated();

        try {
            // Same as at login: a business-session failure is swallowed so the two-factor login
            // still completes.
            getBusinessSession(Evernote.getAppContext());
        } catch (Exception e) {
        }
    }

    public String getTwoFactorHint() {
        return mTwoFactorHint;
    }

    public boolean isTwoFactorAuthTokenExpired() {
        // Uses the base-class expiry check because this class's override always returns false.
        return super.needReauthentication();
    }

    public boolean isTwoFactorInProgress() {
        return mIsTwoFactorInProgress;
    }

    /**
     * Returns the session of the user's business account, creating it or refreshing its authentication
     * as needed; null if the user belongs to no business.
     */
    @Nullable
    public BusinessSession getBusinessSession(Context context) throws ThriftException, EDAMUserException, EDAMSystemException, EDAMNotFoundException, VersionChecker.UnsupportedVersionException {
        // The user is read before the lock is taken.
        BusinessUserInfo businessUserInfo = getUser().getBusinessUserInfo();
        synchronized (mBusinessSessionLock) {
            if (businessUserInfo == null || !businessUserInfo.isSetBusinessId()) {
                mBusinessSession = null;
                mbNeedsBusinessSSO = false;
                return null;
            }

            int businessId = businessUserInfo.getBusinessId();

            // A cached session for a different business id is dropped and rebuilt below.
            if (mBusinessSession != null && mBusinessSession.getBusinessId() != businessId) {
                mBusinessSession = null;
            }


            try {
                if (mBusinessSession == null) {
                    mBusinessSession = new BusinessSession(context, businessId, this);
                } else if (mBusinessSession.needReauthentication()) {
                    mBusinessSession.refreshAuthentication();
                }
                mbNeedsBusinessSSO = false;
            } catch (EDAMUserException ex) {
                // Whether SSO is needed is decided by SyncService from the account and the
                // exception; either way the exception is rethrown.
                final boolean bizSSORequired = SyncService.isBusinessSsoRequired(getLoggedInAccount(), ex);
                if (bizSSORequired) {
                    mbNeedsBusinessSSO = true;
                    LOGGER.error("EvernoteSession::getBusinessSession() failed, no SSO", null);
                } else {
                    LOGGER.error("getBusinessSession", ex);
                }

                // mBusinessSession is left as it was: null if construction failed, the stale
                // session if the refresh failed.
                throw ex;
            }

            // Read while the lock is still held.
            return mBusinessSession;
        }
    }

    public boolean needsBusinessSSO() {
        return mbNeedsBusinessSSO;
    }

    public boolean isForExpungeUser() {
        return forExpungeUser;
    }

    /**
     * Returns null when the cache directory can't be resolved; getCachedUser checks for that.
     */
    public static File getUserObjectFile(int userId) {
        try {
            String userObjDir = getUserCacheDirectory(userId);
            String outFile = userObjDir + File.separator + CACHE_FILE;
            return new File(outFile);
        } catch (Throwable e) {
            LOGGER.error("getUserObjectFile", e);
        }

        return null;
    }

    /**
     * The key and secret both come from the OBNEVIO entry, which the OpenID login path uses.
     */
    public static String getConsumerKey() {
        return OAuthApp.OBNEVIO.consumerKey;
    }

    public static String getConsumerSecret() {
        return OAuthApp.OBNEVIO.consumerSecret;
    }

    /**
     * Each entry pairs a consumer key with its secret; the getters above read them by entry.
     */
    private enum OAuthApp {
        EVERNOTE(
                "CONSUMER_KEY_1",
                "CONSUMER_SECRET_1"
        ),
        OBNEVIO(
                "CONSUMER_KEY_2",
                "CONSUMER_SECRET_2"
        ),
        DALTETRO(
                "CONSUMER_KEY_3",
                "CONSUMER_SECRET_3"
        );

        private final String consumerKey;
        private final String consumerSecret;

        OAuthApp(String consumerKey, String consumerSecret) {
            this.consumerKey = consumerKey;
            this.consumerSecret = consumerSecret;
        }
    }

    /**
     * Builds the activation URL for a purchase code, reads it through readResource and returns the
     * body as a String using the platform default charset.
     */
    public String readPurchaseCodeAction(String purchaseCode, String signature, String epdId,
                                         boolean isPreinstall, boolean bTestEnv) throws IOException,
            EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        if (purchaseCode == null) {
            throw new IllegalArgumentException("null purchase code");
        }
        String code = purchaseCode;
        // Codes longer than 32 characters are cut; e.g. a 40-character code keeps its first 32,
        // and the cut code is used both in the hash and in the URL.
        if (code.length() > 32) {
            code = purchaseCode.substring(0, 32);
        }

        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final String userName = getUser().getUsername();


        // Null and empty epdId both contribute nothing to the hash.
        final String prdldCodeAuthGenerator = (TextUtils.isEmpty(epdId) ? "" : epdId);
        // The hashed input is lowercase(code + username), then the salt literal, then one
        // character of "qwertyuiopa" at index userId % 10, then epdId, then "preinstall" if set;
        // e.g. user id 1234 picks index 4, 't'.
        String strHash = EdamEncoder.bytesToHex(EdamEncoder.digest(
                ((code + userName).toLowerCase() +
                "PURCHASE_CODE_SALT" +
                "qwertyuiopa".charAt(getUser().getId() % 10) +
                prdldCodeAuthGenerator + (isPreinstall ? "preinstall" : ""))
                        .getBytes()
        ));
        // Debug logging of the hash and URL happens only when PromoUtil.DEBUG_ENABLED is set.
        if (PromoUtil.DEBUG_ENABLED) {
            LOGGER.debug("readPurchaseCodeAction - sig = " + strHash, null /* t */);
        }
        StringBuilder strBuilder = new StringBuilder();
        // The code is appended as is, while the hash, signature and model are URL-encoded as
        // UTF-8; the result looks like <prefix>MActivation.action?v=5&i=<code>&s=<hash>.
        strBuilder.append(mWebPrefixUrl)
                .append("MActivation.action?v=5&i=")
                .append(code)
                .append("&s=")
                .append(URLEncoder.encode(strHash, "UTF-8"));
        // Each optional parameter is added only when present: key for a non-empty signature, m for
        // a non-empty epdId, t=1 in test mode and pi=true for preinstalls.
        if (!TextUtils.isEmpty(signature)) {
            strBuilder.append("&key=").append(URLEncoder.encode(signature, "UTF-8"));
        }
        if (!TextUtils.isEmpty(epdId)) {
            if (PromoUtil.DEBUG_ENABLED) {
                LOGGER.debug("readPurchaseCodeAction - model = " + epdId +
                        "; model encoded = " + URLEncoder.encode(epdId, "UTF-8"), null /* t */);
            }
            strBuilder.append("&m=").append(URLEncoder.encode(epdId, "UTF-8"));
        }
        if (bTestEnv) {
            if (PromoUtil.DEBUG_ENABLED) {
                LOGGER.debug("readPurchaseCodeAction - added test (&t) query param set to 1", null /* t */);
            }
            strBuilder.append("&t=1");
        }
        if (isPreinstall) {
            if (PromoUtil.DEBUG_ENABLED) {
                LOGGER.debug("readPurchaseCodeAction - added preload flag set (&pi) query param set to true", null /* t */);
            }
            strBuilder.append("&pi=true");
        } else if (PromoUtil.DEBUG_ENABLED) {
            LOGGER.debug("readPurchaseCodeAction - NOT adding preload flag set (&pi) query param", null /* t */);
        }

        String urlPathRead = strBuilder.toString();
        if (PromoUtil.DEBUG_ENABLED) {
            LOGGER.debug("readPurchaseCodeAction - final URL to call = " + urlPathRead, null /* t */);
        }

        // readResource writes the response into os, and its bytes are then decoded as the returned
        // string.
        readResource(urlPathRead, os);
        return new String(os.toByteArray());
    }
}
