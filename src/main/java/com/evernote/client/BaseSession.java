/*
 * Keeps one signed-in user's session state, namely an authentication token with its expiry, a
 * cached user record and the service URLs, and turns each remote note-store, user-store or utility
 * operation into a call that carries that token. Most operations call getAuthenticationToken
 * first. Under mUserStoreLock it asks the subclass's refreshAuthentication for a new token
 * whenever mAuthExpiry has passed, so callers never handle expiry themselves. Note-store calls use
 * a client taken from a NoteStoreConnection, usually supplied and closed by the caller, while
 * utility calls build a fresh client from mUtilityUrl each time. The URLs come mainly from
 * storeUrls, and construction must pass a version check first; readResource downloads web content
 * from URLs built on mWebPrefixUrl, retrying early connection failures.
 */
package com.evernote.client;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import call.ServiceCall;

import com.evernote.AppPrefs;
import com.evernote.android.edam.EdamEncoder;
import com.evernote.thrift.ThriftException;
import com.evernote.thrift.transport.TransportException;
import com.evernote.util.AccountUtils;

import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;

import http.HttpClientFactory;
import device.DeviceInfo;

import com.evernote.android.multishotcamera.util.IoUtil;

import logging2.Logger2;

import net.RequestFactory;

import notestore.ContactFilter;
import notestore.NoteCounts;
import app.model2.NoteEmailParameters;
import app.model2.NoteFilter;
import notestore.NoteList;
import app.model2.NoteSearchRequest;
import app.model2.NoteSearchSpec;
import app.model2.NoteStoreClient;
import app.model2.NoteUpdateResult;
import notestore.NotesMetadataSpec;
import notestore.RelatedResult;
import app.model2.SearchResult;
import notestore.SearchSuggestionOptions;
import notestore.SearchSuggestionQuery;
import notestore.SearchSuggestions;
import notestore.SyncExtras;
import notestore.SyncStateOptions;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import app.image.Contact2;
import app.image.LinkedNotebook;
import app.image.Note;
import app.image.Notebook;
import app.image.OpenIdCredential;
import app.image.Resource;
import app.image.SubscriptionInfo;
import app.image.Tag;
import app.image.User;

import app.auth.rpc.UserStoreClient;
import app.auth.rpc.UserUrls;

import app.userclient.AppFeedback;
import app.userclient.ConfigKeys;
import app.userclient.ContextSourcePref;
import utility.FeatureFlag;
import utility.FeatureStatus;
import app.userclient.MarketingEmail;
import utility.MarketingEmailType;
import app.userclient.NoteCreateOptions;
import app.userclient.OAuthCredential;
import app.userclient.Promotion;
import app.userclient.SupportTicket;
import app.userclient.UsnMatchOptions;
import utility.UtilityClient;

import workspace.NotebookRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base that subclasses complete by supplying refreshAuthentication and
 * getLoggedInAccount, optionally overriding userInfoUpdated and getLinkInfo. Two monitors are in
 * play: synchronized methods lock the instance, while token, user and URL refreshes lock
 * mUserStoreLock. A thread that only needs a token is therefore not held up by another thread
 * inside a synchronized method, beyond the moments that thread itself holds mUserStoreLock.
 */
public abstract class BaseSession implements Serializable {
    public static final String KOCHAVA_ENABLED = "en.integration.kochava.enabled";
    protected static final Logger2 LOGGER = Logger2.forTag(BaseSession.class.getSimpleName());
    /**
     * Subtracted from the server lifetime in setAuthExpired so the token counts as expired early;
     * a lifetime of 3600000 ms yields an expiry 3300000 ms from now.
     */
    protected static final long REFRESH_AUTH_GRACE_PERIOD = 300000; // 5 minutes
    /**
     * Config key sent to the utility service by isWriteEventsToGoogleAnalyticsEnabled and then
     * looked up in the JSON it returns.
     */
    public static final String WRITE_GA_EVENTS = "en.clients.writeEventsToGoogleAnalytics";
    protected static long mNextCheckVersionTime = 0;
    /**
     * Wall-clock time in milliseconds after which needReauthentication reports true. Its default
     * of 0 is already in the past, so unless setAuthExpired has run, the next token request
     * refreshes; expireAuthToken puts it back to 0.
     */
    protected long mAuthExpiry;
    /**
     * Returned by getAuthenticationToken; this class only reads it, under mUserStoreLock, and
     * never assigns it.
     */
    protected String mAuthToken;
    /**
     * Separate from the instance monitor used by the synchronized methods; it guards the expiry
     * check, authentication refresh, user fetch and URL refresh so that each check-then-refresh
     * runs as one step.
     */
    protected final Object mUserStoreLock = new Object();
    /**
     * Filled by refreshUser; getUser fetches only while this is null, so later account changes
     * appear only after an explicit refreshUser.
     */
    protected User mUser;
    protected UserStoreClient mUserStoreClient;
    protected String mUserAgent;
    /**
     * This and the next three URLs stay null until storeUrls receives a UserUrls value with the
     * matching field set; mUtilityUrl can also be derived by updateUtilityUrl.
     */
    protected String mNoteStoreUrl = null;
    protected String mUserStoreUrl = null;
    protected String mUtilityUrl = null;
    protected String mWebPrefixUrl = null;
    protected String mShardId = null;
    protected String mWorkspaceDashboardUrl;

    /**
     * Running totals in milliseconds: readResourceData adds to mTotalResTime, and the resource
     * hash, recognition and search-text fetches add to mTotalRecoTime. Neither is reset in this
     * class.
     */
    protected long mTotalResTime = 0;
    protected long mTotalRecoTime = 0;

    /**
     * Base URL given at construction; it also serves as the user-store URL when no separate one is
     * passed.
     */
    protected final String mServiceUrl;

    /**
     * Passes a null user-store URL, so the user-store client is built on serviceUrl itself.
     */
    public BaseSession(@NonNull final String serviceUrl)
            throws ThriftException, VersionChecker.UnsupportedVersionException {
        this(serviceUrl, null);
    }

    public BaseSession(@NonNull final String serviceUrl, @Nullable final String userStoreUrl)
            throws ThriftException, VersionChecker.UnsupportedVersionException {
        this.mServiceUrl = serviceUrl;
        // The user agent and user-store client must be in place before the version check, since
        // that check is sent through mUserStoreClient with mUserAgent.
        mUserAgent = DeviceInfo.getUserAgent();
        setUserStoreClient(userStoreUrl != null ? userStoreUrl : serviceUrl);
        // The version check runs on every construction. If it fails, UnsupportedVersionException
        // propagates and no session object is returned.
        VersionChecker.checkVersionSupported(mUserStoreClient, mUserAgent);
    }

    /**
     * Builds a new utility client for this call, as every utility method here does, and holds the
     * instance monitor for the whole remote call, so it serializes with the other synchronized
     * methods of this session. Exceptions from the client propagate unchanged.
     */
    public synchronized Note addResourceToNote(final Resource resource) throws Exception {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        return client.addResourceToNote(authToken, resource);
    }

    /**
     * Sends the whole list in one utility request and passes the returned statuses back as
     * received; isFeatureEnabled reads only the first entry.
     */
    public List<FeatureStatus> areFeaturesEnabled(@NonNull final List<FeatureFlag> features)
            throws ThriftException, EDAMUserException, EDAMNotFoundException, EDAMSystemException {
        final String authToken = getAuthenticationToken();
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        return client.checkEnabledFeatures(authToken, features);
    }

    public synchronized void associateOpenIdWithUser(final OpenIdCredential creds)
            throws ThriftException, EDAMSystemException, EDAMNotFoundException, EDAMUserException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        client.associateOpenIDWithUser(authToken, creds);
    }

    /**
     * Obtains, and if needed refreshes, the session token first, then hands it to the two-argument
     * overload, which opens and closes its own sync connection.
     */
    public <T> T callNoteStore(final ServiceCall<NoteStoreClient, String, T> call) throws Exception {
        return callNoteStore(call, getAuthenticationToken());
    }

    /**
     * Same token step as callNoteStore, but the call runs on a utility client, so there is no
     * connection to close.
     */
    public <T> T callUtility(final ServiceCall<Object, String, T> call) throws Exception {
        return callUtility(call, getAuthenticationToken());
    }

    public void confirmEmail() throws ThriftException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        client.confirmEmailAddress(authToken);
    }

    /** Claims the message invitation of this code for the user of authToken, so its contact is linked to that user. */
    public void claimContact(final String authToken, final String invitationCode)
            throws com.evernote.thrift.TException, EDAMSystemException, EDAMNotFoundException, EDAMUserException {
        // Uses the caller's authToken rather than the session's, so this call neither checks nor
        // refreshes the session's expiry and can act for a different user.
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        client.claimMessageInvitation(authToken, invitationCode);
    }

    /**
     * The connection belongs to the caller: this method and the other conn-taking note-store
     * methods below neither open nor close it.
     */
    public Note copyNote(final NoteStoreConnection conn, final String noteGuid, final String notebookGuid)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();

        return client.copyNote(authToken, noteGuid, notebookGuid);
    }

    /**
     * Same flow as the other conn-based calls, preceded by an optional sleep read from a test
     * preference. The token is fetched only after the sleep, so its expiry is checked at the time
     * of the actual request.
     */
    public Note createNote(final NoteStoreConnection conn, final Note note)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteStoreClient client = conn.getClient();

        // Dev code
        long uploadDelay = AppPrefs.TestPrefs.delayUploadMs.getValue();
        if (uploadDelay > 0) {
            LOGGER.warn("Upload delayed through test options by " + uploadDelay, null);
            SystemClock.sleep(uploadDelay);
            LOGGER.warn("... delay finished. ", null);
        }

        LOGGER.debug("dsfs3 createNote (" + note.getGuid() + ") in BaseSession", null);
        final String authToken = getAuthenticationToken();
        Note newNote = client.createNote(authToken, note);
        LOGGER.debug("dsfs3 createNote success (" + newNote.getGuid() + ") in BaseSession", null);
        return newNote;
    }

    /**
     * Creates through the utility service with options instead of through a note-store connection,
     * holding the instance monitor while doing so.
     */
    public synchronized Note createNote(final Note note, final NoteCreateOptions options)
            throws ThriftException, EDAMSystemException, EDAMNotFoundException, EDAMUserException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        return client.createNote(authToken, note, options);
    }

    /**
     * Opens its own sync connection and closes it in finally, even when the remote call throws.
     * getSyncConnection runs before the try, so if opening fails there is nothing to close.
     */
    public synchronized Note createNoteForCOS(final Note note) throws
            ThriftException, EDAMSystemException, EDAMNotFoundException, EDAMUserException {
        final NoteStoreConnection connection = getSyncConnection();
        try {
            final NoteStoreClient client = connection.getClient();
            final String authToken = getAuthenticationToken();
            return client.createNoteForCOS(authToken, note);
        } finally {
            connection.close();
        }
    }

    public Notebook createNotebook(final NoteStoreConnection conn, final Notebook book)
            throws ThriftException, EDAMNotFoundException, EDAMUserException, EDAMSystemException {
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();
        return client.createNotebook(authToken, book);
    }

    public Tag createTag(final NoteStoreConnection conn, final Tag tag)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();

        return client.createTag(authToken, tag);
    }

    /**
     * Sends the NotebookRecord to the utility service and returns the record it replies with;
     * updateWorkspace follows the same path.
     */
    public NotebookRecord createWorkspace(final NotebookRecord notebook)
            throws ThriftException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        return client.createWorkspace(authToken, notebook);
    }

    /**
     * Soft delete: fetches the note without content, resource data, recognition or alternate data
     * (the four false flags), marks it inactive with the current time as its deletion stamp, and
     * saves it through updateNote. The returned number is the update sequence number of that save.
     * Because updateNote is used, the test upload delay applies here too, and the token is checked
     * once for the fetch and again for the update.
     */
    @Deprecated
    public int deleteNote(final NoteStoreConnection conn, final String noteGuid)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();

        Note note = client.getNote(authToken, noteGuid, false, false, false, false);
        note.setActive(false);
        note.setDeleted(new Date().getTime());
        return updateNote(conn, note).getUpdateSequenceNum();
    }

    /**
     * The short id is passed straight through to the utility service, matching the serviceId taken
     * by getOAuthCredential.
     */
    public void deleteOAuthCredential(final short id)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, ThriftException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        client.deleteOAuthCredential(getAuthenticationToken(), id);
    }


    public synchronized void dissociateOpenIdFromUser(final OpenIdCredential creds)
            throws ThriftException, EDAMSystemException, EDAMNotFoundException, EDAMUserException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        client.dissociateOpenIDFromUser(authToken, creds);
    }

    /**
     * Copies the arguments into one NoteEmailParameters value and sends it over a connection
     * opened and closed here, not one from the caller.
     */
    public void emailNote(final String noteGuid, final List<String> toAddresses, final List<String> ccAddresses,
            final String subject, final String message)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteEmailParameters parms = new NoteEmailParameters();
        parms.setGuid(noteGuid);
        parms.setToAddresses(toAddresses);
        parms.setCcAddresses(ccAddresses);
        parms.setSubject(subject);
        parms.setMessage(message);
        // Declared outside the try so finally can reach it; the null check covers
        // getSyncConnection throwing before assignment.
        SyncConnection connection = null;

        try {
            connection = getSyncConnection();
            NoteStoreClient client = (NoteStoreClient) connection.getClient();
            final String authToken = getAuthenticationToken();
            client.emailNote(authToken, parms);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }


    /**
     * 0 is earlier than any current time, so needReauthentication returns true and the next
     * getAuthenticationToken or getUser call refreshes.
     */
    public void expireAuthToken() {
        mAuthExpiry = 0;
    }

    /**
     * Returns the integer reply of the expunge call unchanged, as expungeNote, expungeNotes and
     * expungeTag also do.
     */
    public int expungeInactiveNotes(final NoteStoreConnection conn)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();

        return client.expungeInactiveNotes(authToken);
    }

    public int expungeNote(final NoteStoreConnection connection, final String noteGuid)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteStoreClient client = connection.getClient();
        final String authToken = getAuthenticationToken();

        return client.expungeNote(authToken, noteGuid);
    }

    public int expungeNotes(final NoteStoreConnection connection, final List<String> noteGuids)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteStoreClient client = connection.getClient();
        final String authToken = getAuthenticationToken();

        return client.expungeNotes(authToken, noteGuids);
    }

    public int expungeTag(final NoteStoreConnection connection, final String tagGuid)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteStoreClient client = connection.getClient();
        final String authToken = getAuthenticationToken();

        return client.expungeTag(authToken, tagGuid);
    }

    public void fileSupportTicket(final SupportTicket supportTicket)
            throws ThriftException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        client.fileSupportTicket(authToken, supportTicket);
    }

    /**
     * Only the filter's prefix is set from the keyword; every other filter field keeps its
     * default.
     */
    public List<Contact2> findContacts(final NoteStoreConnection conn, final String keyword)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteStoreClient client = conn.getClient();

        ContactFilter filter = new ContactFilter();
        filter.setPrefix(keyword);

        final String authToken = getAuthenticationToken();
        return client.findContacts(authToken, filter);
    }

    public NoteCounts findNoteCounts(final NoteStoreConnection conn, final NoteFilter filter, final boolean withTrash)
            throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();
        return client.findNoteCounts(authToken, filter, withTrash);
    }

    /**
     * offset and maxNotes page through the results and are passed as given, with no range check
     * here.
     */
    public NoteList findNotes(final NoteStoreConnection conn, final NoteFilter filter, final int offset,
            final int maxNotes)
            throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();
        return client.findNotes(authToken, filter, offset, maxNotes);
    }

    /**
     * Both this method and findNotesMetaDataV3 call findNotesMetadataV3 with a freshly built
     * NotesMetadataSpec whose fields are left at their defaults.
     */
    public SearchResult findNotesMetaData(final NoteStoreConnection conn, final NoteFilter filter, final int offset,
            final int maxNotes)
            throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        final NoteStoreClient client = conn.getClient();
        final NotesMetadataSpec spec = new NotesMetadataSpec();
        final String authToken = getAuthenticationToken();
        return client.findNotesMetadataV3(authToken, filter, offset, maxNotes, spec);
    }

    public SearchResult findNotesMetaDataV3(final NoteStoreConnection conn, final NoteFilter filter, final int offset,
            final int maxNotes)
            throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        final NoteStoreClient client = conn.getClient();
        final NotesMetadataSpec spec = new NotesMetadataSpec();
        final String authToken = getAuthenticationToken();
        return client.findNotesMetadataV3(authToken, filter, offset, maxNotes, spec);
    }

    /**
     * Because no token is requested, this call never triggers a refresh and does not depend on
     * mAuthExpiry.
     */
    public RelatedResult findRelated(final NoteStoreConnection conn, final String noteGuid,
            final NoteSearchRequest query, final NoteSearchSpec spec)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteStoreClient client = conn.getClient();
        // we don't pass auth token for this operation
        return client.findRelated(noteGuid, query, spec);
    }

    public SearchSuggestions findSearchSuggestions(final NoteStoreConnection conn,
            final SearchSuggestionQuery query, final SearchSuggestionOptions suggestionOptions)
            throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();
        return client.findSearchSuggestions(authToken, query, suggestionOptions);
    }

    /**
     * Holding mUserStoreLock across the check and refreshAuthentication makes concurrent callers
     * wait for one refresh instead of each starting their own, provided the refresh moves
     * mAuthExpiry forward. needReauthentication takes the same lock again, which Java's reentrant
     * monitors allow. Any exception from the refresh propagates and no token is returned.
     */
    public String getAuthenticationToken() throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        synchronized (mUserStoreLock) {
            if (needReauthentication()) {
                refreshAuthentication();
            }
            return mAuthToken;
        }
    }

    protected abstract Account2 getLoggedInAccount();

    public Notebook getDefaultNotebook(final NoteStoreConnection conn)
            throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();

        return client.getDefaultNotebook(authToken);
    }

    /**
     * Returns the empty string, not null, when the server gives no default notebook; exceptions
     * from getDefaultNotebook propagate.
     */
    public String getDefaultNotebookGuid(final NoteStoreConnection conn)
            throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        Notebook defaultNotebook = getDefaultNotebook(conn);
        return defaultNotebook != null ? defaultNotebook.getGuid() : "";
    }

    public Note getNote(final NoteStoreConnection conn, final String noteGuid, final boolean withContent,
            final boolean withResourcesData, final boolean withResourcesRecognition,
            final boolean withResourceAlternateData)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();

        return client.getNote(authToken, noteGuid, withContent, withResourcesData, withResourcesRecognition,
                withResourceAlternateData);
    }

    /**
     * Concatenates without inserting a slash, so mWebPrefixUrl must end with one; a prefix P and
     * guid g give P followed by "note/g?render=enml". readNoteContent downloads this URL.
     */
    public String getNoteContentUrl(final String noteGuid) {
        return new StringBuilder().append(mWebPrefixUrl).append("note/").append(noteGuid).append("?render=enml")
                .toString();
    }

    /**
     * Same shape as getNoteResourceURL with "?alt=1" appended; for guid g the result ends in
     * "res/g?alt=1". readResourceAltData fetches it.
     */
    public String getNoteResourceAltURL(final String guid) {
        return new StringBuilder().append(mWebPrefixUrl).append("res/").append(guid).append("?alt=1").toString();
    }

    /**
     * Plain resource URL that readResourceData downloads.
     */
    public String getNoteResourceURL(final String guid) {
        return new StringBuilder().append(mWebPrefixUrl).append("res/").append(guid).toString();
    }

    public String getNoteStoreUrl() {
        return mNoteStoreUrl;
    }

    public Notebook getNotebook(final NoteStoreConnection conn, final String notebookGuid)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();
        return client.getNotebook(authToken, notebookGuid);
    }

    public OAuthCredential getOAuthCredential(final short serviceId)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, ThriftException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        return client.getOAuthCredential(getAuthenticationToken(), serviceId);
    }


    /**
     * getPrefixUrl and getShardBase both return mWebPrefixUrl unchanged.
     */
    public String getPrefixUrl() {
        return mWebPrefixUrl;
    }

    /**
     * promotionGuids go to the server as given; promotionsShown takes the same list but also holds
     * the instance monitor.
     */
    public List<Promotion> getPromotionStatus(final List<String> promotionGuids)
            throws ThriftException, EDAMSystemException, EDAMNotFoundException, EDAMUserException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        return client.getPromotionStatus(authToken, promotionGuids);
    }

    public List<ContextSourcePref> getRelatedContentSourcePreferences()
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, ThriftException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        return client.getRelatedContentSourcePreferences(getAuthenticationToken());
    }

    /**
     * namebyte is a hex string that EdamEncoder.hexToBytes turns into the raw hash sent to the
     * server. Only resource data is requested (true, false, false), and the data body is returned.
     * The elapsed time, including the token step, is added to mTotalRecoTime.
     */
    public byte[] getResourceByHash(final NoteStoreConnection conn, final String noteGuid, final String namebyte)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteStoreClient client = conn.getClient();

        long timerReco = System.currentTimeMillis();
        final String authToken = getAuthenticationToken();
        Resource res = client.getResourceByHash(authToken, noteGuid, EdamEncoder.hexToBytes(namebyte), true, false,
                false);
        timerReco = System.currentTimeMillis() - timerReco;
        mTotalRecoTime += timerReco;
        LOGGER.debug("#### getResourceByHash guid : " + res.getGuid() + ",,,,,mime = " + res.getMime()
                + ",,,, noteGuid = " + res.getNoteGuid(), null);
        return res.getData().getBody();
    }

    /**
     * Unlike getResourceByHash, namebyte is passed as the string it is, without hex decoding; the
     * elapsed time is added to mTotalRecoTime.
     */
    public byte[] getResourceRecognition(final NoteStoreConnection conn, final String namebyte)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteStoreClient client = conn.getClient();
        long timerReco = System.currentTimeMillis();
        final String authToken = getAuthenticationToken();
        byte[] res = client.getResourceRecognition(authToken, namebyte);
        timerReco = System.currentTimeMillis() - timerReco;
        mTotalRecoTime += timerReco;
        LOGGER.debug("getResourceRecognition(): " + timerReco + "ms length=" + res.length
                + " cumulativeTotal=" + mTotalResTime + "ms", null);
        return res;
    }

    /**
     * Returns the UTF-8 bytes of the resource's search text. An EDAMUserException or
     * OutOfMemoryError while fetching or trimming counts as no text and gives a zero-length array;
     * only an encoding failure returns null. The token step sits before the try, so its
     * exceptions, and any others from the fetch, propagate.
     */
    public byte[] getResourceSearchText(final NoteStoreConnection conn, final String resourceGuid)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {

        long timerReco = System.currentTimeMillis();
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();
        String searchText = "";
        try {
            searchText = client.getResourceSearchText(authToken, resourceGuid);
            int strSize = searchText.length();
            // The limit is 10 * 1024 * 1024 = 10485760 characters, not bytes, so the UTF-8 array
            // can be larger. A 15728640-character text is cut to its first 10485760 characters and
            // logged as reduced from 15 MB.
            if (strSize > 10 * 1024 * 1024) // if search text is > 10M lets reduce it to 10M
            {
                searchText = searchText.substring(0, 10 * 1024 * 1024);
                LOGGER.warn("Search text is too big, reducing from " + (strSize / 1024 / 1024) + " MB to about 10 MB", null);
            }
        } catch (EDAMUserException e) {
            // we'll assume this means the resource has no search text
            LOGGER.debug("got EDAMUserException, assuming empty string.", null);
            searchText = "";
        } catch (OutOfMemoryError oome) { // no more room for the search text string, let's not index
            LOGGER.error("Couldn't read search text", oome);
            searchText = "";
        }

        byte[] rbuffer;
        try {
            // "UTF8" is an accepted alias of the UTF-8 charset name; the checked
            // UnsupportedEncodingException is what the catch below is there for.
            rbuffer = searchText.getBytes("UTF8");
        } catch (Exception exc) {
            LOGGER.error("getResourceSearchText()::error=", exc);
            return null;
        }

        // Timing is recorded only when bytes are returned; the null path above returns before
        // this.
        timerReco = System.currentTimeMillis() - timerReco;
        mTotalRecoTime += timerReco;
        LOGGER.debug("getResourceSearchText(): " + timerReco + "ms length=" + rbuffer.length
                + " cumulativeTotal=" + mTotalResTime + "ms", null);
        return rbuffer;
    }

    public OAuthCredential getScopedGoogleOAuthCredential(final String scope)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, ThriftException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        return client.getScopedGoogleOAuthCredential(getAuthenticationToken(), scope);
    }

    /**
     * Like getSyncConnection but built with createNoteStoreClientWithOptions, passing two nulls
     * and a true flag. The cache directory is null if AccountUtils cannot supply one, and the
     * connection is still created.
     */
    public NoteStoreConnection getSearchSyncConnection()
            throws EDAMUserException, EDAMSystemException, ThriftException {
        File userStoreCacheDir = null;
        try {
            userStoreCacheDir = new File(AccountUtils.file().getPath());
        } catch (Exception exc) {
            LOGGER.error("getSyncConnection", exc);
        }
        return new NoteStoreConnection(EdamEncoder.createNoteStoreClientWithOptions(mNoteStoreUrl, null,
                null, userStoreCacheDir, true));
    }

    public String getServiceUrl() {
        return mServiceUrl;
    }

    public String getShardBase() {
        return mWebPrefixUrl;
    }

    /**
     * Builds on the caller's note-store URL instead of mNoteStoreUrl; otherwise it matches
     * getSyncConnection.
     */
    public NoteStoreConnection getSingleNoteSyncConnection(String noteStoreUrl)
            throws EDAMUserException, EDAMSystemException, ThriftException {

        File userStoreCacheDir = null;
        try {
            userStoreCacheDir = new File(AccountUtils.file().getPath());
        } catch (Exception exc) {
            LOGGER.error("getSyncConnection", exc);
        }
        return new NoteStoreConnection(EdamEncoder.createNoteStoreClient(noteStoreUrl, userStoreCacheDir));
    }

    /**
     * Downloads the thumbnail fully into memory through readResource, so the array holds the whole
     * response body; readResource's retries and exceptions apply.
     */
    public byte[] getSnippetResourceThumbnail(final String guid, int size, boolean alpha)
            throws IOException, EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        readResource(getSnippetResourceThumbnailURL(guid, size, alpha), os);
        return os.toByteArray();
    }

    /**
     * The alpha flag only adds "&alpha=true"; for guid g and size 150 the non-alpha URL ends in
     * "thm/res/g?size=150".
     */
    public String getSnippetResourceThumbnailURL(String guid, int size, boolean alpha) {
        if (alpha) {
            return new StringBuilder().append(mWebPrefixUrl).append("thm/res/")
                    .append(guid).append("?size=").append(
                            Integer.toString(size)).append("&alpha=true").toString();
        } else {
            return new StringBuilder().append(mWebPrefixUrl).append("thm/res/")
                    .append(guid).append("?size=").append(
                            Integer.toString(size)).toString();
        }
    }

    /**
     * Same as getSnippetResourceThumbnail but for a note thumbnail, read from the ".jpg" URL built
     * below.
     */
    public byte[] getSnippetThumbnail(String noteGuid, int size)
            throws IOException, EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        readResource(getSnippetThumbnailJpgURL(noteGuid, size), os);
        return os.toByteArray();
    }

    /**
     * For note g and size 300 the result ends in "thm/note/g.jpg?size=300".
     */
    public String getSnippetThumbnailJpgURL(String guid, int size) {
        return new StringBuilder().append(mWebPrefixUrl).append("thm/note/").append(guid)
                .append(".jpg?size=").append(Integer.toString(size)).toString();
    }

    /**
     * Returns a new connection that the caller owns and must close; no token is fetched here. If
     * the cache directory cannot be found, the error is logged and a null directory is passed
     * instead of failing.
     */
    public NoteStoreConnection getSyncConnection() throws EDAMUserException, EDAMSystemException, ThriftException {

        File userStoreCacheDir = null;
        try {
            userStoreCacheDir = new File(AccountUtils.file().getPath());
        } catch (Exception exc) {
            LOGGER.error("getSyncConnection", exc);
        }
        return new NoteStoreConnection(EdamEncoder.createNoteStoreClient(mNoteStoreUrl, userStoreCacheDir));
    }

    public SyncExtras getSyncState(final NoteStoreConnection conn)
            throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();

        return client.getSyncState(authToken);
    }

    public SyncExtras getSyncStateWithMetrics(final NoteStoreConnection conn, final SyncStateOptions options)
            throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();
        return client.getSyncStateWithMetrics(authToken, options);
    }

    public Tag getTag(final NoteStoreConnection conn, final String guid)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();

        return client.getTag(authToken, guid);
    }

    /**
     * The token is refreshed if expired even when mUser is cached. Once mUser is set it is
     * returned without any remote call; if refreshUser leaves it null, null is returned and the
     * next call tries again.
     */
    public User getUser() throws EDAMUserException, ThriftException, EDAMSystemException, EDAMNotFoundException {
        synchronized (mUserStoreLock) {
            if (needReauthentication()) {
                refreshAuthentication();
            }

            if (mUser == null) {
                refreshUser();
            }
            return mUser;
        }
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    /**
     * Returns the long from the utility service as received; this class does not interpret it.
     */
    public long getUserCardScanningEndDate()
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, ThriftException {
        return EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent())
                .getUserCardScanningEndDate(getAuthenticationToken());
    }

    public UserStoreClient getUserStoreClient() {
        return mUserStoreClient;
    }

    public String getUserStoreUrl() {
        return mUserStoreUrl;
    }

    /**
     * Passes the already base64-encoded export straight through, along with the three flags,
     * without checks.
     */
    public void importNotesFromEnex(final String notebookGuid, final String enexBase64, final boolean createTags,
            final boolean formatToDate, final boolean importDuplicate)
            throws ThriftException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        final String notebook_id = notebookGuid;
        client.importNotesFromEnex(authToken, notebook_id, enexBase64, createTags, formatToDate, importDuplicate);
    }


    /**
     * Wraps the single flag in a one-element list and reads the first status of the reply, so it
     * relies on the server returning at least one entry.
     */
    public boolean isFeatureEnabled(@NonNull final FeatureFlag feature)
            throws ThriftException, EDAMUserException, EDAMNotFoundException, EDAMSystemException {

        return areFeaturesEnabled(Collections.singletonList(feature)).get(0).isIsAvailable();

    }

    /**
     * Passes true, so a reply lacking the key counts as enabled.
     */
    public boolean isWriteEventsToGoogleAnalyticsEnabled()
            throws ThriftException, EDAMUserException, EDAMSystemException, EDAMNotFoundException, JSONException {
        return isWriteEventsToGoogleAnalyticsEnabled(true);
    }

    public void leaveWorkspace(final String notebookGuid)
            throws ThriftException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        client.leaveWorkspace(authToken, notebookGuid);
    }

    public List<Notebook> listNotebooks(final NoteStoreConnection conn)
            throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();
        return client.listNotebooks(authToken);
    }

    /**
     * The token is obtained before the client here, the reverse of most utility methods; the two
     * steps are independent, so the request is the same.
     */
    public void moveNotebookToAccount(final String notebookGuid)
            throws ThriftException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        final String authToken = getAuthenticationToken();
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        client.moveNotebookToAccount(authToken, notebookGuid);
    }

    /**
     * Strict less-than: an expiry equal to the current millisecond still counts as valid. The lock
     * makes this read of the long field consistent with writes made under the same lock.
     */
    protected boolean needReauthentication() {
        boolean needReauth = false;

        synchronized (mUserStoreLock) {
            needReauth = mAuthExpiry < System.currentTimeMillis();
        }
        return needReauth;
    }

    public synchronized List<Promotion> promotionsShown(final List<String> promotionGuids)
            throws ThriftException, EDAMSystemException, EDAMNotFoundException, EDAMUserException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        return client.promotionsShown(authToken, promotionGuids);
    }

    /**
     * Streams the note's rendered content into os through readResource; os is flushed but not
     * closed.
     */
    public void readNoteContent(final String noteGuid, final OutputStream os) throws IOException, EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        readResource(getNoteContentUrl(noteGuid), os);
    }

    // Resends the request when the connection ends abruptly before any body bytes are read; the response body is closed after every attempt.
    public long readResource(final String url, final OutputStream os)
            throws IOException, EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {

        // A retryable failure before any body bytes are read starts a new attempt. retries is counted after each such failure and
        // the limit is retries <= 2, so there are at most three attempts: the first plus two
        // repeats. Any other failure ends the loop at once.
        int retries = 0;
        // Each pass builds a new request and fetches the token again, so a retry after a slow
        // failure uses a refreshed token if the old one expired meanwhile.
        while (true) {
            ResponseBody entity = null;
            final long start = System.nanoTime();
            LOGGER.info("readResource()::" + url + "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++", null);
            final Request.Builder b = RequestFactory.newBuilder(url, getAuthenticationToken());
            // Asks caches along the way neither to serve nor to keep a stored copy of the
            // response.
            b.header("Cache-Control", "no-cache, no-store, max-age=0");
            b.header("If-None-Match", "x");
            b.header("If-Modified-Since", "x");

            // Holds the length read
            long totallen = 0;
            try {
                // Runs the request synchronously on the calling thread with the client supplied by
                // AccountUtils.
                final Response response = AccountUtils.httpClient().newCall(b.build()).execute();
                entity = response.body();
                // The body is taken before the status check so that finally closes it on every
                // path, including a non-success status.
                if (!response.isSuccessful()) {
                    throw new TransportException("HTTP Response code: " + response.code());
                }
                if (entity == null) {
                    throw new TransportException("Empty response body responseCode=" + response.code());
                }

                // Wraps the caller's stream without closing it; only flush is called, so os stays
                // open and owned by the caller.
                final BufferedSink buffered = Okio.buffer(Okio.sink(os));
                final BufferedSource source = entity.source();
                // totallen counts the bytes read so far. A failure partway through the body logs
                // that count below and is not retried.
                long read;
                // Reads up to 8192 bytes per call into the sink's buffer; emitCompleteSegments
                // pushes whole segments out to os, keeping memory bounded for large bodies.
                while ((read = source.read(buffered.buffer(), 8192)) != -1) {
                    totallen += read;
                    buffered.emitCompleteSegments();
                }
                // Writes out the partial segment that emitCompleteSegments leaves behind.
                buffered.flush();

                LOGGER.info("HTTP Response in " + (System.nanoTime() - start) / 1000000 + "ms, totallen=" + totallen, null);
                return totallen;
            } catch (Exception exc) {
                LOGGER.error("Exception getting entity for " + url
                        + "::" + (System.nanoTime() - start) / 1000000
                        + "ms, total Read: " + totallen + "::error=", exc);
                // Only a retryable exception with zero bytes read is repeated; once any bytes have
                // reached os, a new attempt would write the body again from the start into the
                // same stream, so that case fails instead.
                if (HttpClientFactory.isRetryable(exc) && totallen == 0) {
                    // retries becomes 1 and then 2 on the first two such failures, and both loop;
                    // the third makes it 3 and throws, keeping the original exception as the
                    // cause.
                    retries++;
                    if (retries <= 2) {
                        LOGGER.error("connection ended abruptly, retry", null);
                    } else {
                        LOGGER.error("connection ended abruptly, but max retries", null);
                        throw new TransportException(exc);
                    }
                } else {
                    // A non-retryable IOException is rethrown as a TransportException built from
                    // an int code, without the original cause; any other exception is wrapped with
                    // its cause kept.
                    if (exc instanceof IOException) {
                        throw new TransportException(3);
                    } else {
                        throw new TransportException(exc);
                    }
                }
            } finally {
                // Closes the body after every attempt, whether it returned, threw or is about to
                // loop; entity is still null when execute itself failed.
                IoUtil.close(entity);
            }
        }
    }

    public void readResourceAltData(final String guid, final OutputStream os) throws IOException, EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        readResource(getNoteResourceAltURL(guid), os);
    }

    /**
     * Adds the elapsed time, including any retries, to mTotalResTime.
     */
    public void readResourceData(final String guid, final OutputStream os) throws IOException, EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {

        long start = System.currentTimeMillis();
        readResource(getNoteResourceURL(guid), os);
        long total = System.currentTimeMillis() - start;
        mTotalResTime += total;
        LOGGER.debug("getResourceData(): " + total + "ms total=" + mTotalResTime + "ms", null);
    }

    /**
     * Holds mUserStoreLock through the fetch, the store and the hook, so this cannot interleave
     * with a token refresh or user fetch; getAuthenticationToken re-enters the same lock.
     * storeUrls keeps any field the reply leaves unset.
     */
    public void refreshUrls() throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException {
        synchronized (mUserStoreLock) {
            storeUrls(mUserStoreClient.getUserUrls(getAuthenticationToken()));
            userInfoUpdated();
        }
    }

    /**
     * Called by getAuthenticationToken and getUser while mUserStoreLock is held. Expiry is tested
     * only before the call, so whatever mAuthToken holds afterwards is what getAuthenticationToken
     * returns.
     */
    public abstract void refreshAuthentication() throws EDAMUserException, EDAMSystemException, ThriftException, EDAMNotFoundException;

    /**
     * Replaces mUser with the server's reply even when that reply is null. Subscription info and
     * userInfoUpdated run only when the user's id is known to the account manager. Each
     * getAuthenticationToken call can refresh on its own, so the two requests may carry different
     * tokens.
     */
    public User refreshUser() throws EDAMUserException, EDAMSystemException,
            ThriftException, EDAMNotFoundException {
        synchronized (mUserStoreLock) {
            mUser = mUserStoreClient.getUser(getAuthenticationToken());
            // Check account validity
            if (mUser != null && AccountUtils.accountManager().getAccountById(mUser.getId()) != null) {
                SubscriptionInfo subInfo = mUserStoreClient.getSubscriptionInfo(getAuthenticationToken());
                if (null != subInfo) {
                    mUser.setSubscriptionInfo(subInfo);
                }
                userInfoUpdated();
            }
            return mUser;
        }
    }

    public void sendAppFeedback(final AppFeedback appFeedback)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, ThriftException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        client.sendAppFeedback(authToken, appFeedback);
    }

    /**
     * Builds a MarketingEmail whose only field set here is its type, DESKTOP_UPSELL, and sends it
     * with the session token.
     */
    public void sendUpsellEmail()
            throws ThriftException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        final MarketingEmail email = new MarketingEmail();
        email.setMarketingEmailType(MarketingEmailType.DESKTOP_UPSELL);
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        client.sendMarketingEmail(authToken, email);
    }

    /**
     * Asks the backend to send a verification email
     */
    public void sendVerificationEmail()
            throws ThriftException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        client.sendVerificationEmail(authToken);
    }

    /**
     * duration is the token lifetime in ms. A lifetime under 300000 ms puts the expiry in the
     * past, so the very next token request refreshes again; for example, 120000 gives now minus
     * 180000.
     */
    protected void setAuthExpired(final long duration) {
        LOGGER.debug("setAuthExpired()::duration=" + duration, null);
        synchronized (mUserStoreLock) {
            mAuthExpiry = System.currentTimeMillis() + duration - REFRESH_AUTH_GRACE_PERIOD;
        }
    }

    public OAuthCredential setOAuthCredential(final OAuthCredential credential)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, ThriftException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        return client.setOAuthCredential(authToken, credential);
    }

    public void setRelatedContentSourceActivated(final String source, final boolean isActivated)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, ThriftException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        client.setRelatedContentSourceActivated(authToken, source, isActivated);
    }

    public void setUserFullName(final String fullName)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, ThriftException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        client.setUserFullName(authToken, fullName);
    }

    public void setUserProfilePhoto(final byte[] image)
            throws EDAMSystemException, EDAMNotFoundException, EDAMUserException, ThriftException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        client.setUserProfilePhoto(authToken, image);
    }

    /**
     * If the cache directory cannot be located, only the message is logged and the client is built
     * with a null directory. An exception from createUserStoreClient itself propagates; the
     * constructor needs mUserStoreClient set before its version check.
     */
    protected void setUserStoreClient(final String serviceUrl) throws TransportException {
        File userStoreCacheDir = null;
        try {
            userStoreCacheDir = new File(AccountUtils.file().getPath());
        } catch (Exception exc) {
            LOGGER.error("BaseSession::error" + exc.toString(), null);
        }

        mUserStoreClient = EdamEncoder.createUserStoreClient(serviceUrl, userStoreCacheDir);
    }

    /**
     * Share a note.
     *
     * @param connection if null, a new connection is created and closed afterwards
     */
    public String shareNote(NoteStoreConnection connection, final String guid)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {

        // Records whether the connection was opened here so that finally closes only that one; a
        // connection passed in by the caller is left open.
        boolean usingNewConnection = false;
        try {
            if (connection == null) {
                usingNewConnection = true;
                connection = getSyncConnection();
            }
            NoteStoreClient client = connection.getClient();
            final String authToken = getAuthenticationToken();
            return client.shareNote(authToken, guid);
        } finally {
            if (usingNewConnection && connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Stop sharing the note
     */
    public void stopSharingNote(final NoteStoreConnection connection, final String guid)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        // connection must be non-null here, unlike in shareNote; it is used as given and not
        // closed.
        final NoteStoreClient client = connection.getClient();
        final String authToken = getAuthenticationToken();
        client.stopSharingNote(authToken, guid);
    }

    /**
     * A null argument changes nothing, and each field is overwritten only when the reply marks it
     * set, so earlier values survive partial replies. mShardId and mUserStoreClient are not
     * touched, so a new user-store URL does not rebuild the client.
     */
    protected void storeUrls(final UserUrls urls) {
        if (urls == null) {
            return;
        }
        if (urls.isSetNoteStoreUrl()) {
            mNoteStoreUrl = urls.getNoteStoreUrl();
        }
        if (urls.isSetUserStoreUrl()) {
            mUserStoreUrl = urls.getUserStoreUrl();
        }
        if (urls.isSetUtilityUrl()) {
            mUtilityUrl = urls.getUtilityUrl();
        }
        if (urls.isSetWebApiUrlPrefix()) {
            mWebPrefixUrl = urls.getWebApiUrlPrefix();
        }
        if (urls.isSetWorkspaceDashboardUrl()) {
            mWorkspaceDashboardUrl = urls.getWorkspaceDashboardUrl();
        }
    }


    /**
     * Empty hook called by refreshUrls and refreshUser while mUserStoreLock is held, so overrides
     * run under that lock and may throw the same exceptions.
     */
    protected void userInfoUpdated() throws EDAMUserException, EDAMSystemException,
            ThriftException, EDAMNotFoundException {
        // override as needed
    }


    /**
     * Returns the server's copy of the updated note; deleteNote reads its update sequence number.
     */
    public Note updateNote(final NoteStoreConnection conn, final Note note)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        // Dev code
        long uploadDelay = AppPrefs.TestPrefs.delayUploadMs.getValue();
        if (uploadDelay > 0) {
            LOGGER.warn("Upload delayed through test options by " + uploadDelay, null);
            SystemClock.sleep(uploadDelay);
            LOGGER.warn("... delay finished. ", null);
        }

        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();

        return client.updateNote(authToken, note);
    }

    /**
     * Same delay and flow as updateNote, but the server's reply comes back as a NoteUpdateResult
     * rather than a Note.
     */
    public NoteUpdateResult updateNoteIfUsnMatches(final NoteStoreConnection conn, final Note note)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        // Dev code
        long uploadDelay = AppPrefs.TestPrefs.delayUploadMs.getValue();
        if (uploadDelay > 0) {
            LOGGER.warn("Upload delayed through test options by " + uploadDelay, null);
            SystemClock.sleep(uploadDelay);
            LOGGER.warn("... delay finished. ", null);
        }

        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();

        return client.updateNoteIfUsnMatches(authToken, note);
    }

    /**
     * Utility-service counterpart taking UsnMatchOptions, holding the instance monitor; it is
     * declared to throw Exception, so callers must handle any checked exception.
     */
    public synchronized NoteUpdateResult updateRteNoteIfUsnMatches(final Note note, final UsnMatchOptions options)
            throws Exception {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();
        return client.updateNoteIfUsnMatches(authToken, note, options);
    }

    public int updateTag(final NoteStoreConnection conn, final Tag tag)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, ThriftException {
        final NoteStoreClient client = conn.getClient();
        final String authToken = getAuthenticationToken();

        return client.updateTag(authToken, tag);
    }

    /*
     * (re-)sets Utility API URL in case the WebApi URL prefix was changed in a way
     * that affects the API URL
     */
    protected void updateUtilityUrl() {
        // Rebuilds mUtilityUrl only when it is null or does not begin with mWebPrefixUrl, which
        // must be non-null here. A prefix P with no trailing slash becomes "P/utility", and "P/"
        // also becomes "P/utility"; a utility URL already under the prefix is kept unchanged.
        if (mUtilityUrl == null || !mUtilityUrl.startsWith(mWebPrefixUrl)) {
            mUtilityUrl = mWebPrefixUrl;
            if (!mUtilityUrl.endsWith("/")) {
                mUtilityUrl = new StringBuilder().append(mUtilityUrl).append("/").toString();
            }
            mUtilityUrl = new StringBuilder().append(mUtilityUrl).append("utility").toString();
        }
    }


    public NotebookRecord updateWorkspace(final NotebookRecord notebook)
            throws ThriftException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final String authToken = getAuthenticationToken();

        return client.updateWorkspace(authToken, notebook);
    }

    /**
     * Invokes the call on a new sync connection, which is closed afterwards.
     *
     * @param call the function being invoked.
     * @return the result of the call.
     */
    public <T> T callNoteStore(ServiceCall<NoteStoreClient, String, T> call, final String authToken) throws Exception {
        // conn is assigned inside the try so the null check in finally covers a failed open. The
        // connection is closed whether invoke returns or throws, so the call must not keep the
        // client for later use.
        SyncConnection conn = null;
        try {
            conn = getSyncConnection();
            return call.invoke((NoteStoreClient) conn.getClient(), authToken);
        } finally {
            if (null != conn) {
                conn.close();
            }
        }
    }

    /**
     * Builds a fresh utility client and passes it to the call typed as Object; nothing needs
     * closing afterwards.
     */
    public <T> T callUtility(ServiceCall<Object, String, T> call, final String authToken) throws Exception {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        return call.invoke(client, authToken);
    }


    /**
     * A reply that is not a valid JSON object makes the JSONObject constructor throw
     * JSONException. optBoolean returns defaultValue when the key is missing or its value is
     * neither a boolean nor the string "true" or "false".
     */
    public boolean isWriteEventsToGoogleAnalyticsEnabled(boolean defaultValue) throws
            ThriftException, EDAMUserException, EDAMSystemException, EDAMNotFoundException, JSONException {
        final UtilityClient client = EdamEncoder.getUtilityClient(mUtilityUrl, getUserAgent());
        final ConfigKeys keys = new ConfigKeys();
        keys.addToKeys(WRITE_GA_EVENTS);
        final String configValues = client.getConfigValuesAsJSON(getAuthenticationToken(), keys);
        final JSONObject json = new JSONObject(configValues);
        return json.optBoolean(WRITE_GA_EVENTS, defaultValue);
    }

    /**
     * Retrieve information needed to open a linked notebook; this base implementation returns null.
     *
     * @param linkedNotebook a linked notebook record from account sync
     */
    public LinkedNotebookInfo getLinkInfo(LinkedNotebook linkedNotebook) throws EDAMUserException, ThriftException, EDAMSystemException, EDAMNotFoundException {
        return null;
    }
}
