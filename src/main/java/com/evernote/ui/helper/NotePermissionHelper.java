/*
 * Works out which note operations an account may perform on a note and which session each
 * operation must go through. getNotePermissions reads the note's space and restrictions and, for
 * linked or business notes, also the notebook restrictions. It then hands them to one of several
 * builders that fill a Permissions object with a deny flag and a session code per operation.
 * getSessionForType turns a session code into a session object. The can* helpers and anyPermitted
 * reduce Permissions to yes or no answers for a group of notes, and findAccountForNote picks the
 * account with the most useful access to a note.
 */
package com.evernote.ui.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.data.restrictions.NotebookRestrictionsUtil;
import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.util.AccountUtils;

import app.image.NoteRestrictions;
import app.image.NotebookRestrictions;
import io.reactivex.Single;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.functions.Function;
import logging2.Logger2;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class NotePermissionHelper {

    protected static final Logger2 logger = Logger2.forClass(NotePermissionHelper.class);

    /**
     * The branch taken depends on the note space. An empty guid or a personal note gets a plain
     * new Permissions. A co-space note gets session code 4 for every operation. A single-share
     * note uses only its note restrictions, and a public note is denied everything. A linked or
     * business note combines note and notebook restrictions, and any other space throws. This can
     * block on the notebook restrictions lookup, so it must run off the main thread.
     */
    @NonNull
    @WorkerThread
    public static Permissions getNotePermissions(Account2 account, String noteGuid) throws Exception {
        Permissions permissions = null;
        // Collects a trace of the decision, which the finally block logs on every exit, including
        // the ones that throw.
        StringBuilder msg = new StringBuilder();
        msg.append("getPermissions(): ").append(account.getAccountId())
                .append(" noteGuid:").append(noteGuid);
        try {
            if (TextUtils.isEmpty(noteGuid)) {
                msg.append(" result:null_guid");
                permissions = new Permissions();
                return permissions;
            }

            NoteHelper.NoteSpace noteType = account.getNoteHelper().getNoteType(noteGuid);

            if (noteType == NoteHelper.NoteSpace.PERSONAL) {
                msg.append(" result:null_guid");
                permissions = new Permissions();
                return permissions;
            }

            // Only business and linked notes are looked up with this flag set.
            boolean hasRecordForInnerList =
                    noteType == NoteHelper.NoteSpace.BUSINESS || noteType == NoteHelper.NoteSpace.LINKED;
            NoteRestrictions noteRestrictions =
                    account.getNoteHelper().getNoteRestrictions(noteGuid, hasRecordForInnerList);

            if (noteType == NoteHelper.NoteSpace.COOPERATION_SPACE_SHARE_NOTE) {
                // A missing restrictions record is replaced with an empty one here and not treated
                // as an error, but the value is not used afterwards, because every session code is
                // set to 4 without reading it.
                if (noteRestrictions == null) {
                    msg.append(" result:singleshare_missing_restrictions ");
                    noteRestrictions = new NoteRestrictions();
                }
                permissions = new Permissions();
                permissions.expungeNoteSession = 4;
                permissions.setIsActiveSession = 4;
                permissions.setNotebookSession = 4;
                permissions.setTagsSession = 4;
                permissions.setNoteAttributesSession = 4;
                permissions.getNoteVersionSession = 4;
                permissions.readSession = 4;
                permissions.updateTitleSession = 4;
                permissions.updateContentSession = 4;
                permissions.emailSession = 4;
                permissions.shareSession = 4;
                permissions.sharePubliclySession = 4;
                msg.append(" result:singleshare");
                return permissions;
            }else if (noteType == NoteHelper.NoteSpace.SINGLE) {
                // Unlike the co-space branch, a single-share note with no restrictions record is
                // an error.
                if (noteRestrictions == null) {
                    msg.append(" result:singleshare_missing_restrictions");
                    throw new IllegalStateException("single share note is missing note restrictions");
                }

                permissions = buildSingleSharePermissions(noteRestrictions);
                msg.append(" result:singleshare");
                return permissions;
            }

            else if (noteType == NoteHelper.NoteSpace.PUBLIC_SHARE) {
                // No restriction lookup is needed, because a public note is denied every
                // operation.
                msg.append(" result:publicshare");
                permissions = buildPublicSharePermissions();
                return permissions;
            }

            else if (noteType != NoteHelper.NoteSpace.BUSINESS && noteType != NoteHelper.NoteSpace.LINKED) {
                // Reaching here means the space is none of the handled kinds, so only business and
                // linked notes continue past this point.
                msg.append(" result:unknown_note_type");
                throw new IllegalStateException("unknown note type: " + noteType);
            }

            // We have a type LINKED or BUSINESS and may or may not have a NoteRestrictions
            final String notebookGuid = account.getNoteHelper().getNotebookGuid(noteGuid);

            // Look up the notebook restrictions
            NotebookRestrictions notebookRestrictions =
                    getNotebookRestrictions(account, notebookGuid).blockingGet();

            // Without a note-level record, the notebook restrictions alone decide; otherwise both
            // are resolved together.
            if (noteRestrictions == null) {
                msg.append(" result:build_linked_note_permissions");
                permissions = buildLinkedPermissions(notebookRestrictions);
            } else {
                msg.append(" result:build_resolved_permissions");
                permissions = buildResolvedPermissions(noteRestrictions, notebookRestrictions);
            }
            return permissions;
        } finally {
            // Runs on every exit. When the method threw, permissions is still null and the log
            // shows permissions:null.
            msg.append(" permissions:").append(permissions != null ? permissions.toString() : null);
            logger.debug(msg.toString(), null);
        }
    }

    /**
     * Interpret permissions based on resolving note and notebook restrictions.
     */
    private static Permissions buildResolvedPermissions(
            NoteRestrictions noteRestrictions,
            NotebookRestrictions notebookRestrictions) {
        // Each content operation is allowed through the notebook session (1) if the notebook
        // allows it, otherwise through the single-note session (2) if the note allows it, and is
        // denied (-1) only when both refuse. For example, a notebook with no-update set and a note
        // without no-update-title gives updateTitleSession 2.
        Permissions permissions = new Permissions();

        // Expunge, set-active, set-notebook, set-tags and set-attributes depend only on the
        // notebook, so note restrictions cannot grant them.
        permissions.noExpungeNote = notebookRestrictions.isNoExpungeNotes();
        permissions.expungeNoteSession = toPermissionValue(permissions.noExpungeNote);

        permissions.noSetIsActive = notebookRestrictions.isNoUpdateNotes();
        permissions.setIsActiveSession = toPermissionValue(permissions.noSetIsActive);

        permissions.noSetNotebook = notebookRestrictions.isNoUpdateNotes();
        permissions.noSetTags = notebookRestrictions.isNoUpdateNotes();
        permissions.setNotebookSession = toPermissionValue(permissions.noSetNotebook);
        permissions.setTagsSession = toPermissionValue(permissions.noSetTags);

        permissions.noSetNoteAttributes = notebookRestrictions.isNoUpdateNotes();
        permissions.setNoteAttributesSession = toPermissionValue(permissions.noSetNoteAttributes);

        // Fetching versions and reading are always allowed through the notebook session for these
        // notes.
        permissions.noGetNoteVersion = false;
        permissions.getNoteVersionSession = 1;

        // Determine update title permissions
        if (!notebookRestrictions.isNoUpdateNotes()) {
            permissions.updateTitleSession = 1;
        } else if (!noteRestrictions.isNoUpdateTitle()) {
            permissions.updateTitleSession = 2;
        } else {
            permissions.noUpdateTitle = true;
            permissions.updateTitleSession = -1;
        }

        // Determine update content permissions
        if (!notebookRestrictions.isNoUpdateNotes()) {
            permissions.updateContentSession = 1;
        } else if (!noteRestrictions.isNoUpdateContent()) {
            permissions.updateContentSession = 2;
        } else {
            permissions.noUpdateContent = true;
            permissions.updateContentSession = -1;
        }

        // Determine email permissions
        if (!notebookRestrictions.isNoEmailNotes()) {
            permissions.emailSession = 1;
        } else if (!noteRestrictions.isNoEmail()) {
            permissions.emailSession = 2;
        } else {
            permissions.noEmail = true;
            permissions.emailSession = -1;
        }

        // Determine share permissions
        if (!notebookRestrictions.isNoShareNotes()) {
            permissions.shareSession = 1;
        } else if (!noteRestrictions.isNoShare()) {
            permissions.shareSession = 2;
        } else {
            permissions.noShare = true;
            permissions.shareSession = -1;
        }

        // Determine share public permissions
        if (!notebookRestrictions.isNoShareNotes()) {
            permissions.sharePubliclySession = 1;
        } else if (!noteRestrictions.isNoSharePublicly()) {
            permissions.sharePubliclySession = 2;
        } else {
            permissions.noSharePublicly = true;
            permissions.sharePubliclySession = -1;
        }

        permissions.readSession = 1;

        return permissions;
    }

    /**
     * Interpret note permissions based solely on note restrictions.
     */
    private static Permissions buildSingleSharePermissions(NoteRestrictions noteRestrictions) {
        // Operations that need the note's notebook are denied outright, because this access covers
        // only the one note.
        Permissions permissions = new Permissions();
        permissions.noExpungeNote = true;
        permissions.noSetIsActive = true;
        permissions.noSetNotebook = true;
        permissions.noSetTags = true;
        permissions.noSetNoteAttributes = true;
        permissions.noGetNoteVersion = true;

        permissions.expungeNoteSession = -1;
        permissions.setIsActiveSession = -1;
        permissions.setNotebookSession = -1;
        permissions.setTagsSession = -1;
        permissions.setNoteAttributesSession = -1;
        permissions.getNoteVersionSession = -1;

        // The remaining operations follow the note restrictions one for one; each allowed
        // operation uses the single-note session (2).
        permissions.noUpdateTitle = noteRestrictions.isNoUpdateTitle();
        permissions.noUpdateContent = noteRestrictions.isNoUpdateContent();
        permissions.noEmail = noteRestrictions.isNoEmail();
        permissions.noShare = noteRestrictions.isNoShare();
        permissions.noSharePublicly = noteRestrictions.isNoSharePublicly();

        permissions.updateTitleSession = permissions.noUpdateTitle ?
                -1 :
                2;
        permissions.updateContentSession = permissions.noUpdateContent ?
                -1 :
                2;
        permissions.emailSession = permissions.noEmail ?
                -1 :
                2;
        permissions.shareSession = permissions.noShare ?
                -1 :
                2;
        permissions.sharePubliclySession = permissions.noSharePublicly ?
                -1 :
                2;

        // Reading always goes through the single-note session, whatever the restrictions say.
        permissions.readSession = 2;

        return permissions;
    }

    /**
     * Interpret note permissions based on notebook restrictions alone.
     */
    private static Permissions buildLinkedPermissions(
            NotebookRestrictions notebookRestrictions) {
        // Starts from a new Permissions and sets only the deny flags the notebook forces; flags it
        // does not touch keep their defaults.
        Permissions permissions = new Permissions();

        // Blocking note updates denies title, content, active state, notebook, tags and attributes
        // together.
        if (notebookRestrictions.isNoUpdateNotes()) {
            permissions.noUpdateTitle = true;
            permissions.noUpdateContent = true;
            permissions.noSetIsActive = true;
            permissions.noSetNotebook = true;
            permissions.noSetTags = true;
            permissions.noSetNoteAttributes = true;
        }

        if (notebookRestrictions.isNoExpungeNotes()) {
            permissions.noExpungeNote = true;
        }

        if (notebookRestrictions.isNoShareNotes()) {
            permissions.noShare = true;
            permissions.noSharePublicly = true;
        }

        if (notebookRestrictions.isNoEmailNotes()) {
            permissions.noEmail = true;
        }

        // Determine session types
        permissions.updateTitleSession = toPermissionValue(
                permissions.noUpdateTitle);
        // Each session code is derived from its final deny flag, so an allowed operation maps to 1
        // and a denied one to -1.
        permissions.updateContentSession = toPermissionValue(
                permissions.noUpdateContent);
        permissions.setIsActiveSession = toPermissionValue(
                permissions.noSetIsActive);
        permissions.setNotebookSession = toPermissionValue(
                permissions.noSetNotebook);
        permissions.setTagsSession = toPermissionValue(
                permissions.noSetTags);
        permissions.setNoteAttributesSession = toPermissionValue(
                permissions.noSetNoteAttributes);
        permissions.expungeNoteSession = toPermissionValue(permissions.noExpungeNote);
        permissions.shareSession = toPermissionValue(permissions.noShare);
        permissions.sharePubliclySession = toPermissionValue(permissions.noSharePublicly);
        permissions.emailSession = toPermissionValue(permissions.noEmail);
        // The notebook restrictions never set noGetNoteVersion here, so this code follows whatever
        // value the new Permissions starts with.
        permissions.getNoteVersionSession = toPermissionValue(permissions.noGetNoteVersion);

        // Notes are read through the notebook session
        permissions.readSession = 1;

        return permissions;
    }

    /**
     * Permissions for a public note are NONE.
     */
    private static Permissions buildPublicSharePermissions() {
        // Every operation is denied; only reading is possible, through the public-note session
        // (3).
        Permissions permissions = new Permissions();
        permissions.noExpungeNote = true;
        permissions.noSetIsActive = true;
        permissions.noSetNotebook = true;
        permissions.noSetTags = true;
        permissions.noSetNoteAttributes = true;
        permissions.noGetNoteVersion = true;
        permissions.noUpdateTitle = true;
        permissions.noUpdateContent = true;
        permissions.noEmail = true;
        permissions.noShare = true;
        permissions.noSharePublicly = true;

        permissions.expungeNoteSession = -1;
        permissions.setIsActiveSession = -1;
        permissions.setNotebookSession = -1;
        permissions.setTagsSession = -1;
        permissions.setNoteAttributesSession = -1;
        permissions.getNoteVersionSession = -1;
        permissions.updateTitleSession = -1;
        permissions.updateContentSession = -1;
        permissions.emailSession = -1;
        permissions.shareSession = -1;
        permissions.sharePubliclySession = -1;

        permissions.readSession = 3;

        return permissions;
    }

    /**
     * Denies every operation and sets each operation session code to -1. readSession is not
     * assigned and keeps its default.
     */
    public static Permissions buildAllDeniedPermissions() {
        Permissions permissions = new Permissions();
        permissions.noUpdateTitle = true;
        permissions.noUpdateContent = true;
        permissions.noSetIsActive = true;
        permissions.noSetNotebook = true;
        permissions.noSetTags = true;
        permissions.noSetNoteAttributes = true;
        permissions.noExpungeNote = true;
        permissions.noShare = true;
        permissions.noSharePublicly = true;
        permissions.noEmail = true;
        permissions.noGetNoteVersion = true;

        permissions.updateTitleSession = -1;
        permissions.updateContentSession = -1;
        permissions.setIsActiveSession = -1;
        permissions.setNotebookSession = -1;
        permissions.setTagsSession = -1;
        permissions.setNoteAttributesSession = -1;
        permissions.expungeNoteSession = -1;
        permissions.shareSession = -1;
        permissions.sharePubliclySession = -1;
        permissions.emailSession = -1;
        permissions.getNoteVersionSession = -1;

        return permissions;
    }

    /**
     * When hasRecordForInnerList is false, notebook restrictions are ignored even if passed in.
     * The builder is then chosen by which restrictions are present: neither gives a plain new
     * Permissions, note only gives single-share rules, notebook only gives linked rules, and both
     * are resolved together.
     */
    public static Permissions buildPermissions(NoteRestrictions noteRestrictions, NotebookRestrictions notebookRestrictions, boolean hasRecordForInnerList) {
        if (!hasRecordForInnerList) {
            notebookRestrictions = null;
        }

        if (noteRestrictions == null && notebookRestrictions == null) {
            return new Permissions();
        }

        if (noteRestrictions != null && notebookRestrictions == null) {
            return buildSingleSharePermissions(noteRestrictions);
        }

        if (noteRestrictions == null && notebookRestrictions != null) {
            return buildLinkedPermissions(notebookRestrictions);
        }

        return buildResolvedPermissions(noteRestrictions, notebookRestrictions);
    }

    /**
     * Convert a boolean representing whether to allow an operation or not into the corresponding
     * permission type constant. The convention is that anything less than zero means no, 1 means
     * yes.
     *
     * @param deny
     *            Whether or not this permission is denied for some reason
     * @return
     *            -1 if denied, otherwise (1) which means to use the notebook session
     */
    private static int toPermissionValue(boolean deny) {
        // Less than zero is no access (deny)
        return deny ? -1 : 1;
    }

    /**
     * Codes outside 0 to 4, such as the -1 used for a denied operation, return null. Code 3 also
     * returns null when the note has no public note URL.
     */
    @Nullable
    public static BaseSession getSessionForType(int sessionType, String noteGuid, Account2 account) throws Exception {
        // The main session is needed for codes 1, 2 and 4, which derive their session from it.
        EvernoteSession session = EvernoteService.getSession(Evernote.getAppContext(), account.getAccountInfo());
        // Determine which session type to return for the current operation permission:
        // 0 default, 1 notebook, 2 single note, 3 public note, 4 co-space note
        BaseSession returnSession = null;
        if (sessionType == 0) {
            returnSession = EvernoteService.getSession(Evernote.getAppContext(), account.getAccountInfo());
        } else if (sessionType == 1) {
            returnSession =
                    session.getLinkedNotebookSessionWithNote(
                            Evernote.getAppContext(), noteGuid);
        } else if (sessionType == 2) {
            returnSession = session.getSingleSessionWithNote(noteGuid);
        } else if (sessionType == 4) {
            returnSession = session.getVelviTraShareNoteSession(noteGuid);
        } else if (sessionType == 3) {
            PublicNoteUrl publicNoteUrl = account.getSessionHelper().getPublicNoteUrl(noteGuid);
            if (publicNoteUrl != null) {
                returnSession = session.getSingleSessionForPublicNote(publicNoteUrl);
            }
        }
        return returnSession;
    }

    /**
     * Picks the session a note is read through. It throws whatever getNotePermissions throws.
     */
    public static BaseSession getNoteSession(String noteGuid, Account2 account) throws Exception {
        return getSessionForType(getNotePermissions(account, noteGuid).readSession, noteGuid, account);
    }

    /**
     * Each of these checks answers true when at least one of the given notes permits the
     * operation; see isOperationAllowed for which flag each code reads.
     */
    public static boolean canTag(Account2 account, Collection<String> noteGuid){
        return anyPermitted(account, noteGuid, 3);
    }

    public static boolean canEdit(Account2 account, Collection<String> noteGuid){
        return anyPermitted(account, noteGuid, 4);
    }

    public static boolean canUpdate(Account2 account, Collection<String> noteGuid){
        return anyPermitted(account, noteGuid, 1);
    }

    public static boolean canExpunge(Account2 account, Collection<String> noteGuid){
        return anyPermitted(account, noteGuid, 5);
    }

    /**
     * Checks a single, already computed Permissions for operation code 4; null gives false.
     */
    public static boolean canEditPermissions(@Nullable Permissions permissions){
        return isOperationAllowed(permissions, 4);
    }

    public static boolean canShare(Account2 account, Collection<String> noteGuid){
        return anyPermitted(account, noteGuid, 2);
    }

    /**
     * Computes permissions for each guid in the collection. A null or empty collection yields
     * false.
     */
    private static boolean anyPermitted(Account2 account, Collection collection, int operationType) {
        List<Permissions> permissionsList;

        if (collection != null && collection.size() != 0) {
            permissionsList = new ArrayList(collection.size());

            for (Object aCollection1 : collection) {
                try {
                    Permissions permission = null;
                    permission = NotePermissionHelper.getNotePermissions(account, (String) aCollection1);
                    permissionsList.add(permission);
                } catch (Exception e) {
                    // A note whose permissions cannot be computed is logged and skipped, so it can
                    // never make the result true.
                    logger.error("getPermissions - exception thrown getting permissions: ", e);
                }
            }
        }else{
            permissionsList = new ArrayList<>();
        }

        // Returns on the first note that permits the operation, so the order of the collection
        // only affects how many notes are checked.
        for(Permissions permission : permissionsList){
            if(isOperationAllowed(permission, operationType)){
                return true;
            }
        }
        return false;
    }

    // Operation codes: 1 update, 2 share, 3 tag, 4 edit, 5 expunge; 0 means none
    private static boolean isOperationAllowed(@Nullable Permissions permissions, @Nullable int operationType){
        // A null Permissions or code 0 counts as not allowed.
        if(permissions == null ||
                operationType == 0){
            logger.warn("canPerformOperation - permissions and/or operation is null; returning false", null);
            return false;
        }
        boolean operationDenied;
        switch (operationType){
            case 1:{
                operationDenied = permissions.noSetIsActive;
            }
            break;
            case 2:
            {
                operationDenied = permissions.noShare;
            }
            break;
            case 3:
            {
                operationDenied = permissions.noSetTags;
            }
            break;
            case 4:
            {
                operationDenied = permissions.noSetNotebook;
            }
            break;
            case 5:
            {
                operationDenied = permissions.noExpungeNote;
            }
            break;
            // Unrecognised operation codes are treated as not allowed.
            default:{
                return false;
            }
        }

        return !operationDenied;
    }

    /**
     * Emits the notebook's restrictions as a combination of the workspace snapshot and the locally
     * stored notebook permissions. An error from the workspace lookup is replaced by a value built
     * from local data only, so the Single does not fail for a missing workspace.
     */
    @NonNull
    public static Single<NotebookRestrictions> getNotebookRestrictions(final Account2 account, final String notebookGuid) {
        return account.workspaceDao().getSnapshot(notebookGuid)
                .map(new Function<NotebookRestrictions, NotebookRestrictions>() {
                    @Override
                    public NotebookRestrictions apply(NotebookRestrictions workspaceNotebookRestrictions) throws Exception {
                        NotebookRestrictions localNotebookRestrictions = account.getNotebookHelper().getNotebookPermissions(notebookGuid);
                        // Both sets are encoded as bit masks and ANDed, so a bit stays set only
                        // when the workspace and the local data both set it.
                        int restrictions = NotebookRestrictionsUtil.toInt(workspaceNotebookRestrictions) & NotebookRestrictionsUtil.toInt(localNotebookRestrictions);
                        NotebookRestrictions notebookRestrictions = NotebookRestrictionsUtil.fromInt(restrictions);
                        // Notebooks found through a workspace always get NoSetInMyList set on top
                        // of the combined mask.
                        notebookRestrictions.setNoSetInMyList(true);
                        return notebookRestrictions;
                    }
                })
                .onErrorReturn(new Function<Throwable, NotebookRestrictions>() {
                    @Override
                    public NotebookRestrictions apply(Throwable throwable) throws Exception {
                        // The fallback does not set NoSetInMyList.
                        logger.debug("getNotebookRestrictions - No workspace found for this notebook", null);
                        NotebookRestrictions localNotebookRestrictions = account.getNotebookHelper().getNotebookPermissions(notebookGuid);
                        // The fallback masks the local value against NotebookRestrictionsUtil.defaultRestrictions() instead of workspace
                        // restrictions.
                        int allRestrictions = NotebookRestrictionsUtil.toInt(NotebookRestrictionsUtil.defaultRestrictions());
                        int restrictions = NotebookRestrictionsUtil.toInt(localNotebookRestrictions) & allRestrictions;
                        NotebookRestrictions notebookRestrictions = NotebookRestrictionsUtil.fromInt(restrictions);
                        return notebookRestrictions;
                    }
                });
    }

    /**
     * Picks the account whose access to the note is most useful, falling back to defaultScope when
     * no account recognises the note. Work is deferred until subscription, and an exception from
     * getNotePermissions fails the Single.
     */
    public static Single<Account2> findAccountForNote(@NonNull final String noteGuid, @NonNull final Account2 defaultScope){
        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(new Callable<Account2>() {
            @Override
            public Account2 call() throws Exception {
                Permissions mostPermitted = null;
                Account2 lastAccount = null;

                // Accounts whose note helper reports the note as UNKNOWN are skipped, so they are
                // never chosen.
                for (Account2 account : AccountUtils.accountManager().getAccounts(true)) {
                    if (account.getNoteHelper().getNoteType(noteGuid) == NoteHelper.NoteSpace.UNKNOWN) {
                        continue;
                    }

                    final Permissions currentPermissions =
                            getNotePermissions(account, noteGuid);
                    // The first recognised account becomes the candidate, and the search stops
                    // there if that account can share the note.
                    if (mostPermitted == null) {
                        mostPermitted = currentPermissions;
                        lastAccount = account;

                        if (!mostPermitted.noShare) {
                            // The first account that can share the note is used
                            break;
                        }
                    } else { // mostPermitted != null
                        // A later account replaces the candidate when it can share and the
                        // candidate cannot, or when it can update content and the candidate
                        // cannot. For example, if A cannot share or edit and B cannot share but
                        // can edit, B is chosen. This branch never breaks, so every remaining
                        // account is still checked.
                        if ((mostPermitted.noShare && !currentPermissions.noShare) ||
                                mostPermitted.noUpdateContent && !currentPermissions.noUpdateContent) {
                            mostPermitted = currentPermissions;
                            lastAccount = account;
                        }
                    }
                }
                // Null means no account recognised the note.
                return (lastAccount == null) ? defaultScope : lastAccount;
            }
        }));
    }
}
