/*
 * Gives per-account access to the notebook tables of the local database (notebooks,
 * remote_notebooks, linked_notes, shared_nb, workspaces_to_notebook and related tables), plus the
 * intents and dialogs built around them. forAccount gives an active account a new
 * AccountNotebookUtil, and any other account one shared instance whose members log a warning and
 * return empty or neutral values. The abstract base holds cursor readers and small helpers written
 * only against its own abstract queries. AccountNotebookUtil answers through the account's content
 * provider, provider writer, raw SQLite handle and ProviderQueries builders, some of them as Rx
 * streams. Note-count and size updates and the share-recipient count take a DraftLockManager lock
 * keyed by notebook guid, share counts are cached per instance, and writes the service must learn
 * of mark rows dirty and start a sync.
 */
package com.evernote.provider;

import com.evernote.util.KeyboardUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AlertDialog;

import analytics.NotebookAnalytics;

import app.ext.BroadcastKt;

import com.evernote.Evernote;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.SyncEvent2;
import com.evernote.client.SyncService;
import com.evernote.client.UserProfileCache;
import com.evernote.client.gtm.tests.GtmTestSet;
import com.evernote.client.gtm.tests.GtmTestStore;
import com.evernote.client.gtm.tests.GtmTestType;
import com.evernote.client.gtm.tests.GtmTestVariant;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.BaseMessageCard;
import com.evernote.messages.CardViewCreator;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.MessageCardDialog;
import com.evernote.messages.OfflineNotebooksUpsellNotificationProducer;
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NotebookCursorAdapter;
import com.evernote.ui.note.nativehistory.NativeHistoryHelper;
import com.evernote.ui.notebook.NotebookQueries;
import com.evernote.ui.notebook.NotebookSharingSession;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.AccountUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import lock.DraftLockManager;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.OfferTracker;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

import criteria.Criteria;
import criteria.CriteriaFactory;

import app.model3.NotebookModel;

import errors.NotebookNotFoundException;

import functions.ScoreFunction;

import io.reactivex.internal.operators.observable.ObservableFromCallable;
import io.reactivex.internal.operators.observable.ObservableJust;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import io.reactivex.functions.Function;

import logging2.Logger2;

import app.image.Contact2;
import app.image.ContactType;
import app.image.LinkedNotebook;
import app.image.LockState;
import app.image.NotebookRestrictions;
import app.image.ServiceLevel;
import app.image.RecipientIdentity;
import app.image.IdentityType;

import paywall.PayWallDiscountHelper;

import query.Converter;
import query.QueryResult;
import query.OptionalValue;

import app.note.cursor.CursorRowConverter;
import app.note.cursor.NoteRow;

import scheduler.DatabaseSchedulers;
import rx.RxFilters;

import app.model2.EmailInvitation;
import sharing.NotebookShareInfo;
import app.model2.UserMembership;

import app.provider.ContentResolverWrapper;

import app.types.NotebookPrivilegeLevel;
import app.types.NotificationLevel;

public abstract class NotebookUtil {

    /**
     * Shared by the base class, the shared inactive-account instance and AccountNotebookUtil; the
     * inactive-account instance writes a warning through it on nearly every call, so calls
     * reaching it show up in the log.
     */
    protected static final Logger2 LOG = Logger2.forTag(NotebookUtil.class.getSimpleName());
    /**
     * Matches one character of Unicode category Cc (control), Zl (line separator) or Zp (paragraph
     * separator), which are the characters validateNotebookName refuses anywhere in a name.
     * makeUniqueNotebookName replaces each match with a space, so "a\tb" becomes "a b" and can
     * then pass validation.
     */
    private static final Pattern CONTROL_CHARS_PATTERN = Pattern.compile("[\\p{Cc}\\p{Zl}\\p{Zp}]");
    /**
     * The single instance forAccount returns for an account that is not active. Almost every
     * member logs a warning and returns a neutral value: false, 0, null, an empty stream or
     * collection, an already completed Completable, or a Single of 0 or FALSE. Setters write
     * nothing. Callers must cope with null from the object-returning members here, because this
     * instance returns null even where the account implementation would not.
     */
    private static final NotebookUtil NO_OP = new NotebookUtil() {
        @Override
        public io.reactivex.Observable<String> getNotebookNames() {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Observable.empty();
        }

        @Override
        public boolean isBusinessNotebook(String nbGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public NotebookQueries.NotebookQueryResult getNotebookSummary(String guid, int type) throws Exception {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean isOfflineSyncOff(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public NotebookQueries.NotebookQueryResult getNotebookSummaryFlagged(String guid, int type, boolean forceRemote) throws Exception {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        @NonNull
        public boolean isNotebookLinkedToBusiness(String nbGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public NotebookQueries.NotebookQueryResult getNotebookDetail(String guid, int type, boolean forceRemote) throws Exception {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean isNotebookOffline(String guid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public NotebookQueries.NotebookQueryResult getNotebookDetailFull(String guid, int type, boolean forceRemote, boolean offlineOnly) throws Exception {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean isNotebookPublished(String guid) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public NotebookQueries.NotebookQueryResult getNotebookInfo(String guid, int type) throws Exception {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean isNotebookWritable(String nbGuid) throws NotebookNotFoundException {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public NotebookQueries.NotebookQueryResult getNotebookInfoFlagged(String guid, int type, boolean forceRemote) throws Exception {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean isNotebookRevoked(String guid) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public String getNotebookGuidByName(String name, boolean shareName) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean isShareNameDirty(String guid) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        @Nullable
        public LinkedNotebookInfo getLinkedNotebookLinkInfo(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean isStackDirty(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public io.reactivex.Maybe<LinkedNotebookInfo> queryLinkedNotebookInfo(SQLiteDatabase writableDatabase, String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Maybe.empty();
        }

        @Override
        public io.reactivex.Single<Boolean> isWorkspaceAssociationDirty(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Single.just(Boolean.FALSE);
        }

        @Override
        public Boolean isNotebookLocked(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean isLinkedNotebookAvailable(String linkedNbGuid, boolean downloadedCheck) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public int getNoteCountForNotebook(String guid, boolean isLinked, boolean activeOnly) {
            LOG.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public boolean isRemoteNotebook(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public NotebookModel getNotebookNoteHistory(String notebookGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public LinkedNotebook getSyncedNotebook(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public LinkedNotebook getLinkedNotebook(String noteGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public NotebookUtil.NotebookRecord getNotebookRecord(String guid) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean markNotebookDirty(String notebookGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public void setDefaultNotebook(String guid, boolean isBusiness, boolean markDirty) {
            LOG.warn("Called on no-op notebook util", null);
        }

        @Override
        public NotebookUtil.NotebookRecord getNotebookRecordByGuid(String guid, boolean byNotebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public String makeUniqueNotebookName(String name, NameCheckResult.NameError error, boolean linked) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public NotebookUtil.DirtyNotebook getNotebookDirtyInfo(String guid) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean hasNotebookDependents(String notebookGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public String getNotebookNameOrShareName(@NonNull String notebookGuid, boolean shareName) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean isNotebookNameTaken(String name) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        @NonNull
        public List<Contact2> getNotebookRecipients(String guid) {
            LOG.warn("Called on no-op notebook util", null);
            return Collections.emptyList();
        }

        @Override
        public io.reactivex.Observable<Float> getNotebookSyncProgress(String notebookGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Observable.empty();
        }

        @Override
        public int getNotebookSharedStatus(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public void refreshNoteCount(String notebookGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util", null);
        }

        @Override
        public void updateLinkedNotebookRestrictions(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
        }

        @Override
        @NonNull
        public List<Integer> getNotebookSharedUserIds(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return Collections.emptyList();
        }

        @Override
        public io.reactivex.Completable replaceNotebookGuid(String oldGuid, String newGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Completable.complete();
        }

        @Override
        public long getNotebookSizeBytes(String notebookGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util", null);
            return 0L;
        }

        @Override
        public io.reactivex.Single markNotebookForSync(String guid) {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Single.just(0);
        }

        @Override
        public int countNotebookShareRecipients(String notebookGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public void adjustNoteCount(String notebookGuid, boolean isLinked, boolean increase, int value) {
            LOG.warn("Called on no-op notebook util", null);
        }

        @Override
        public int getNotebookShareCount(String nbGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public void setNotebookOffline(String guid, boolean isLinked, boolean offline) {
            LOG.warn("Called on no-op notebook util", null);
        }

        @Override
        public io.reactivex.Observable<String> getOfflineNotebookGuids(boolean linked, boolean includeBusiness) {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Observable.empty();
        }

        @Override
        public void setNotebookOrder(String guid, boolean linked, long order) {
            LOG.warn("Called on no-op notebook util", null);
        }

        @Override
        public String getNotebookGuidOf(String linkedNotebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public io.reactivex.Completable setWorkspaceAssociationDirty(String guid, boolean isDirty) {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Completable.complete();
        }

        @Override
        public int countOwnedSharedNotebooks() {
            LOG.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public boolean hasStackNotebooks(String stackName, boolean forBusiness) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public int countActiveNotebooks() {
            LOG.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public int getLinkedNotebookCount() {
            LOG.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public int getBusinessNotebookCount() {
            LOG.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public boolean renameNotebookGuid(String oldGuid, String newGuid) throws IOException {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public io.reactivex.Observable<NoteRow> getBusinessNotebooks() {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Observable.empty();
        }

        @Override
        public NotebookQueries.NotebookState readNotebookState(Cursor cursor, NotebookQueries.NotebookState state, boolean isBusiness) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public void updateAllNotebooksUnlocked(@Nullable kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> callback) {
            LOG.warn("Called on no-op notebook util", null);
        }

        // Unlike its neighbours, this member returns its empty stream without logging a warning.
        @Override
        public io.reactivex.Observable<NoteRow> getDuplicateRemoteNotebooks(String guid) {
            return io.reactivex.Observable.empty();
        }

        @Override
        public NotebookQueries.NotebookQueryResult getNotebookListItem(int type, boolean includePinned, boolean includeDue, boolean includeShared) throws Exception {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public void syncNoteCount(String guid, boolean isLinked, boolean wasShared, boolean isShared) {
            LOG.warn("Called on no-op notebook util", null);
        }

        @Override
        public Dialog createOfflineUpsellDialog(Activity activity, String tracker, GtmTestSet testSet, GtmTestStore testStore) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public NotebookQueries.NotebookQueryResult getNotebookListItemEx(int type, boolean includePinned, boolean includeDue, boolean includeShared, boolean extra) throws Exception {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public void updatePrivateLockStatus(String notebookGuid, LockState targetStatus, @Nullable kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> callback) {
            LOG.warn("Called on no-op notebook util", null);
        }

        @Override
        public boolean isNotebookShareable(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public boolean isNotebookShared(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public int getNotebookCount(boolean skipDeleted) throws Exception {
            LOG.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public int addNotebookSize(String notebookGuid, long sizeDelta) {
            LOG.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public String normalizeNotebookName(String title) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public List<String> getLockedNotebookGuids() {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public io.reactivex.Completable updateWorkspaceAssociation(String linkedNbGuid, String workspaceGuid, boolean markDirty) {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Completable.complete();
        }

        @Override
        public void releaseNotebookResult(NotebookQueries.NotebookQueryResult result, String tag) {
            LOG.warn("Called on no-op notebook util", null);
        }

        @Override
        public Map<Integer, AvatarEntry> getNotebookAvatars(Context context, String guid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util", null);
            return Collections.emptyMap();
        }

        @Override
        public io.reactivex.Maybe<NoteRow> getRemoteNotebook(String guid) {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Maybe.empty();
        }

        @Override
        public Dialog createDeleteNotebookDialog(String guid, String name, EvernoteFragment fragment,
                EvernoteFragmentActivity activity) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public String getLinkedNotebookGuid(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        // Returns a result with neither error nor guid nor intent set, and inserts nothing, so a
        // caller that tests only error cannot tell it from a successful creation.
        @Override
        @NonNull
        public NameCheckResult validateNotebookName(String title, boolean isLinked) {
            LOG.warn("Called on no-op notebook util", null);
            return new NameCheckResult();
        }

        @Override
        public io.reactivex.Maybe<NoteRow> getRemoteNotebooksByNotebookGuid(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Maybe.empty();
        }

        // Delegates to validateNotebookName on this same instance, so one call logs two warnings
        // and yields the same empty result.
        @Override
        @NonNull
        public NameCheckResult validateAndFixNotebookName(String title, boolean isLinked) {
            LOG.warn("Called on no-op notebook util", null);
            return validateNotebookName(title, isLinked);
        }

        @Override
        public NotebookBusinessInfo getNotebookBusinessInfo(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public boolean hasNoteInNotebook(String noteGuid, String notebookGuid, boolean checkSharedNotebooks) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public io.reactivex.Observable<String> getNotebookStackName(String guid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Observable.empty();
        }

        @Override
        public boolean notebookNameExists(String name, boolean includeShareNames, boolean linked) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        // Returns a fresh empty result instead of null to honour the @NonNull contract of the
        // abstract method.
        @Override
        @NonNull
        public NotebookQueries.NotebookQueryResult getNotebookListItemByName(int type, String name, String sortOrder) throws Exception {
            LOG.warn("Called on no-op notebook util", null);
            return new NotebookQueries.NotebookQueryResult();
        }

        @Override
        public boolean checkNotebookNameExists(String name, boolean includeShareNames, boolean linked, boolean allowSingleMatch) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public int countWorkspaceLessNotebooks() {
            LOG.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public io.reactivex.Single<Integer> getNotebookShareCountCached(String nbGuid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Single.just(0);
        }

        // Returns the default restrictions rather than null, the same value the account
        // implementation falls back to for an empty guid or a missing row.
        @Override
        public NotebookRestrictions getNotebookPermissions(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return com.evernote.data.restrictions.NotebookRestrictionsUtil.defaultRestrictions();
        }

        @Override
        public io.reactivex.Observable<Account2> getAccountsForNotebook(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Observable.empty();
        }

        // -1 matches what the account implementation returns when no remote_notebooks row has this
        // notebook_guid.
        @Override
        public int getNotebookLinkedUpdateCount(@NonNull String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return -1;
        }

        @Override
        public Map<String, Integer> getNotebookShareCounts() {
            LOG.warn("Called on no-op notebook util", null);
            return Collections.emptyMap();
        }

        @Override
        public int getNotebookUsn(String guid, boolean isLinked) {
            LOG.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public io.reactivex.Maybe<String> getWorkspaceGuids(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Maybe.empty();
        }

        @Override
        public Intent createBusinessNotebookIntent(String notebookGuid, String notebookName, int permissions, boolean published) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public int getBusinessId(String linkedNbGuid) {
            LOG.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public Intent createNotebookListIntent(boolean displayStackOnly) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public NotebookQueries.NotebookState readNotebookStateForList(Cursor cursor, NotebookQueries.NotebookState state, boolean isBusiness) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public Intent createLinkedNotebookIntent(String notebookGuid, String notebookName, int permissions) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public NotebookQueries.NotebookQueryResult getNotebookListItemSimple(int type, boolean includePinned) throws Exception {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public Intent getViewNotebookIntent(String notebookGuid, boolean isLinked) throws Exception {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public NotebookQueries.NotebookQueryResult getNotebookListItemFull(int type, boolean includePinned, boolean includeDue, boolean includeShared) throws Exception {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public Intent createPersonalNotebookIntent(String notebookGuid, String notebookName) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public int getNotebookGroupCount() throws Exception {
            LOG.warn("Called on no-op notebook util", null);
            return 0;
        }

        @Override
        public Intent createStackViewIntent(String stackName, boolean isBusinessStack) {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public List<NoteRow> getBusinessNotebooksNeedingCatchUp() {
            LOG.warn("Called on no-op notebook util", null);
            return Collections.emptyList();
        }

        // Logs through the caller's logger instead of LOG and shows no dialog.
        @Override
        public void showOfflineUpsell(Activity activity, EvernoteFragment fragment, int dialogId, Logger2 log, @Nullable String notebookGuid) {
            log.warn("Called on no-op notebook util", null);
        }

        @Override
        public List<String> getStackNamesForBusiness() throws Exception {
            LOG.warn("Called on no-op notebook util", null);
            return null;
        }

        @Override
        public void removeNotebookCaches(String guid) {
            LOG.warn("Called on no-op notebook util", null);
        }

        @Override
        public void clear() {
            LOG.warn("Called on no-op notebook util", null);
        }

        @Override
        public io.reactivex.Observable<String> getNotebookGuids() {
            LOG.warn("Called on no-op notebook util", null);
            return io.reactivex.Observable.empty();
        }

        @Override
        public boolean hasNotebookInStack(String guid) {
            LOG.warn("Called on no-op notebook util", null);
            return false;
        }

        @Override
        public void prepareNotebookForSharing(String notebookGuid) {
            LOG.warn("Called on no-op notebook util", null);
        }
    };

    /**
     * An active account gets a new AccountNotebookUtil on every call, so its share-count cache and
     * the monitor of its synchronized list query belong to that instance alone. Any other account
     * gets the one shared inactive-account instance.
     */
    public static NotebookUtil forAccount(@NonNull Account2 account) {
        return account.isActive() ? new AccountNotebookUtil(account) : NO_OP;
    }

    public abstract io.reactivex.Observable<String> getNotebookNames();

    public abstract boolean isBusinessNotebook(String nbGuid);

    public abstract NotebookQueries.NotebookQueryResult getNotebookSummary(String guid, int type) throws Exception;

    public abstract boolean isOfflineSyncOff(String notebookGuid);

    public abstract NotebookQueries.NotebookQueryResult getNotebookSummaryFlagged(String guid, int type, boolean forceRemote) throws Exception;

    public abstract boolean isNotebookLinkedToBusiness(String nbGuid);

    public abstract NotebookQueries.NotebookQueryResult getNotebookDetail(String guid, int type, boolean forceRemote) throws Exception;

    public abstract boolean isNotebookOffline(String guid, boolean isLinked);

    public abstract NotebookQueries.NotebookQueryResult getNotebookDetailFull(String guid, int type, boolean forceRemote, boolean offlineOnly) throws Exception;

    public abstract boolean isNotebookPublished(String guid);

    public abstract NotebookQueries.NotebookQueryResult getNotebookInfo(String guid, int type) throws Exception;

    /**
     * In the account implementation this throws NotebookNotFoundException when remote_notebooks
     * has no row with this guid, and returns false for any other failure. It waits on a
     * restrictions Single in place, which is why it is marked for worker threads.
     */
    @WorkerThread
    public abstract boolean isNotebookWritable(String nbGuid) throws NotebookNotFoundException;

    /** Whether notes can be put in the notebook: a personal one always, a linked one as its restrictions allow (false once it is gone). */
    @WorkerThread
    public boolean isNotebookWritable(String nbGuid, boolean isLinked) {
        if (!isLinked) {
            return true;
        }
        try {
            // Catching NotebookNotFoundException here turns a linked notebook that has vanished
            // into a plain false, so callers of this overload never see the checked exception.
            return isNotebookWritable(nbGuid);
        } catch (NotebookNotFoundException e) {
            return false;
        }
    }

    /** Whether the notebook is stored: a linked one among the remote notebooks, a personal one among the notebooks. */
    public boolean notebookExists(String guid, boolean isLinked) {
        if (guid == null) {
            return false;
        }
        return isLinked ? isRemoteNotebook(guid) : hasNotebookDependents(guid, false);
    }

    /** Whether a linked notebook with this guid is stored. */
    public boolean linkedNotebookExists(String linkedNotebookGuid) {
        return notebookExists(linkedNotebookGuid, true);
    }

    /** Uploads a personal notebook still changed only on the device, so that the service knows it before it is shared. */
    @WorkerThread
    public abstract void prepareNotebookForSharing(String notebookGuid) throws com.evernote.thrift.ThriftException;

    public abstract NotebookQueries.NotebookQueryResult getNotebookInfoFlagged(String guid, int type, boolean forceRemote) throws Exception;

    public abstract boolean isNotebookRevoked(String guid);

    public abstract String getNotebookGuidByName(String name, boolean shareName);

    public abstract boolean isShareNameDirty(String guid);

    @Nullable
    public abstract LinkedNotebookInfo getLinkedNotebookLinkInfo(String notebookGuid);

    public abstract boolean isStackDirty(String notebookGuid);

    public abstract io.reactivex.Maybe<LinkedNotebookInfo> queryLinkedNotebookInfo(SQLiteDatabase writableDatabase, String notebookGuid);

    public abstract io.reactivex.Single<Boolean> isWorkspaceAssociationDirty(String notebookGuid);

    public abstract Boolean isNotebookLocked(String notebookGuid);

    public abstract boolean isLinkedNotebookAvailable(String linkedNbGuid, boolean downloadedCheck);

    /**
     * A null guid gives 0 in the account implementation without running a query.
     */
    public abstract int getNoteCountForNotebook(@Nullable String guid, boolean isLinked, boolean activeOnly);

    public abstract boolean isRemoteNotebook(String notebookGuid);

    public abstract NotebookModel getNotebookNoteHistory(String notebookGuid, boolean isLinked);

    public abstract LinkedNotebook getSyncedNotebook(String notebookGuid);

    /** The linked notebook that holds the given linked note, or null. */
    public abstract LinkedNotebook getLinkedNotebook(String noteGuid);

    public abstract NotebookRecord getNotebookRecord(String guid);

    /**
     * Returns whether a row was actually updated; in the account implementation a missing row or
     * any exception gives false.
     */
    public abstract boolean markNotebookDirty(String notebookGuid, boolean isLinked);

    /**
     * Makes guid the account's default notebook: the business default when isBusiness, else the
     * personal one, both as chosen on this device and as last known from the service. With
     * markDirty the notebook is marked dirty, so that the next sync sends it.
     */
    public abstract void setDefaultNotebook(String guid, boolean isBusiness, boolean markDirty);

    public abstract NotebookRecord getNotebookRecordByGuid(String guid, boolean byNotebookGuid);

    /**
     * The account implementation returns the name unchanged when error is null and otherwise
     * repairs it for that error and then adds a numeric suffix until it is free.
     */
    public abstract String makeUniqueNotebookName(String name, NameCheckResult.NameError error, boolean linked);

    public abstract DirtyNotebook getNotebookDirtyInfo(String guid);

    public abstract boolean hasNotebookDependents(String notebookGuid, boolean isLinked);

    @Nullable
    public abstract String getNotebookNameOrShareName(@NonNull String notebookGuid, boolean shareName);

    public abstract boolean isNotebookNameTaken(String name);

    @NonNull
    public abstract List<Contact2> getNotebookRecipients(String guid);

    public abstract io.reactivex.Observable<Float> getNotebookSyncProgress(String notebookGuid, boolean isLinked);

    /**
     * The account implementation returns 1 for a null guid, a missing row or a failed query, 3
     * when the notebook is published, 4 when it has share ids, and 2 otherwise.
     */
    public abstract int getNotebookSharedStatus(String notebookGuid);

    public abstract void refreshNoteCount(String notebookGuid, boolean isLinked);

    /**
     * Reads a linked notebook's restrictions from its owner's service again and stores them where
     * getNotebookPermissions reads them. The request runs off the caller's thread.
     */
    public abstract void updateLinkedNotebookRestrictions(String notebookGuid);

    @NonNull
    public abstract List<Integer> getNotebookSharedUserIds(String notebookGuid);

    public abstract io.reactivex.Completable replaceNotebookGuid(String oldGuid, String newGuid);

    public abstract long getNotebookSizeBytes(String notebookGuid, boolean isLinked);

    /**
     * The raw Single emits what the underlying update emits. In the account implementation the
     * recent-notebook guid is stored when this is called, not when the Single is subscribed.
     */
    public abstract io.reactivex.Single markNotebookForSync(String guid);

    public abstract int countNotebookShareRecipients(String notebookGuid, boolean isLinked);

    public abstract void adjustNoteCount(String notebookGuid, boolean isLinked, boolean increase, int value);

    public abstract int getNotebookShareCount(String nbGuid);

    public abstract void setNotebookOffline(String guid, boolean isLinked, boolean offline);

    public abstract io.reactivex.Observable<String> getOfflineNotebookGuids(boolean linked, boolean includeBusiness);

    public abstract void setNotebookOrder(String guid, boolean linked, long order);

    public abstract String getNotebookGuidOf(String linkedNotebookGuid);

    /**
     * Creates a notebook of that name, a linked one when linked: the result holds the new guid, or
     * the error that kept the name from use (validateNotebookName inserts the row once the name
     * passes).
     */
    @NonNull
    public NameCheckResult createNotebook(String name, boolean linked) {
        // Inherits validateNotebookName's rules. For a personal notebook a taken name comes back
        // as NAME_EXISTS with nothing inserted; for a linked one a taken name is not an error and
        // the row is still inserted.
        return validateNotebookName(name, linked);
    }

    /**
     * Makes guid the business default notebook and marks it dirty, so that the next sync sends the
     * choice to the service.
     */
    public io.reactivex.Completable updateDefaultBusinessNotebook(String guid) {
        // fromAction defers the work until subscription and runs it on the io scheduler. With
        // isBusiness true the account implementation marks the notebook dirty through the
        // linked-notebooks table, where business notebooks have their rows.
        return io.reactivex.Completable.fromAction(() -> setDefaultNotebook(guid, true, true))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /** Brings the stored note count of a personal notebook up to date. */
    public void updateNotebook(String notebookGuid) {
        refreshNoteCount(notebookGuid, false);
    }

    /** Brings the stored note count of a linked notebook up to date. */
    public void updateLinkedNotebook(String notebookGuid) {
        refreshNoteCount(notebookGuid, true);
    }

    /** True when [guid] is a linked notebook's guid (the linked notebooks table maps it to a notebook). */
    public boolean isLinkedNotebook(String guid) {
        // The null check spares a provider query. In the account implementation getNotebookGuidOf
        // lets query errors propagate, so this can throw rather than answer false.
        return guid != null && getNotebookGuidOf(guid) != null;
    }

    public abstract io.reactivex.Completable setWorkspaceAssociationDirty(String guid, boolean isDirty);

    public abstract int countOwnedSharedNotebooks();

    public abstract boolean hasStackNotebooks(String stackName, boolean forBusiness);

    public abstract int countActiveNotebooks();

    /** The number of linked notebooks of the account (its rows of remote_notebooks); -1 if the count fails. */
    public abstract int getLinkedNotebookCount();

    /** The business's notebooks the account has joined; -1 if the count could not be read. */
    public abstract int getBusinessNotebookCount();

    /**
     * The account implementation rewrites the guid across several tables, one statement after
     * another, and throws IOException only when the database cannot be opened.
     */
    @WorkerThread
    public abstract boolean renameNotebookGuid(String oldGuid, String newGuid) throws IOException;

    public abstract io.reactivex.Observable<NoteRow> getBusinessNotebooks();

    public abstract NotebookQueries.NotebookState readNotebookState(Cursor cursor, NotebookQueries.NotebookState state, boolean isBusiness);

    /**
     * Reads a row of NotebookQueries' notebook list projection (0 nb_type: 1 own, 2 shared, 3
     * business; 1 nbname; 2 guid; 3 ncount; 4 uname; 5 sync_mode; 6 permissions; 7 usn; 8
     * notebook_guid; 9 dirty; 10 stack; 11 offline; 12 published; 13 shared_notebook_ids; 14
     * business_id; 15 nb_order; 16 subscription_settings; 22 last_note_change_date; 23 size; 24
     * workspace_guid; 25 downloaded; 26 locked, own notebooks only) into state (a new one when
     * null): what a row shows in the simple (business) layout. isRecent marks a row of the recent
     * head of a merged list.
     */
    public NotebookQueries.NotebookState readSimpleState(Cursor cursor, NotebookQueries.NotebookState state, boolean isRecent) {
        // A null state is replaced by a new one. A passed-in state is overwritten field by field,
        // so fields this method does not touch keep the values of the previous row.
        if (state == null) {
            state = new NotebookQueries.NotebookState();
        }
        int type = cursor.getInt(0);
        state.isRecent = isRecent;
        // Type 1 is personal and anything else is linked, so a business row (type 3) ends up both
        // linked and business, and a shared row (type 2) is linked but not business.
        state.isPersonal = type == 1;
        state.isLinked = type != 1;
        state.isBusiness = type == 3;
        state.name = cursor.getString(1);
        state.guid = cursor.getString(2);
        state.totalCount = cursor.getInt(3);
        state.ownerName = cursor.getString(4);
        // Privilege, restrictions and notebook_guid are read only for linked rows. A reused state
        // keeps the previous row's values in those fields for a personal row.
        if (state.isLinked) {
            NotebookPrivilegeLevel level = NotebookPrivilegeLevel.Companion.fromValue(cursor.getInt(5));
            // An unknown stored privilege maps to NONE instead of null, so accessLevel is never
            // null for a linked row.
            state.accessLevel = level == null ? NotebookPrivilegeLevel.NONE : level;
            state.restrictions = cursor.getInt(6);
            state.linkedGuid = cursor.getString(8);
        }
        state.stack = cursor.getString(10);
        state.businessId = cursor.getString(14);
        NotificationLevel reminders = NotificationLevel.Companion.fromValue(cursor.getInt(16));
        // Unknown reminder settings fall back to NONE in the same way.
        state.reminderMode = reminders == null ? NotificationLevel.NONE : reminders;
        return state;
    }

    /** readSimpleState, then the rest of the row: offline, sharing, order, size, change time, workspace and lock. */
    public NotebookQueries.NotebookState readFullState(Cursor cursor, NotebookQueries.NotebookState state, boolean isRecent) {
        // Fills the simple fields first, so a null state is created there and the same instance is
        // then extended with the remaining columns.
        state = readSimpleState(cursor, state, isRecent);
        state.usn = cursor.getInt(7);
        state.dirty = cursor.getInt(9) > 0;
        state.isSubscribed = cursor.getInt(11) > 0;
        // && binds tighter than ||. A shared non-business linked row is always shared; otherwise
        // the row is shared when published is positive or shared_notebook_ids is neither empty nor
        // "0". Example: a personal row with published 0 and ids "0" is not shared, and the same
        // row with ids "12" is shared.
        state.isShared = state.isLinked && !state.isBusiness
                || cursor.getInt(12) > 0 || !TextUtils.isEmpty(cursor.getString(13)) && !"0".equals(cursor.getString(13));
        state.shared = state.isShared;
        state.order = cursor.getLong(15);
        // A NULL change date becomes 0 instead of the 0 that getLong would give by driver choice,
        // so rows never changed sort as oldest.
        state.lastUpdated = cursor.isNull(22) ? 0 : cursor.getLong(22);
        state.size = cursor.getLong(23);
        state.workspace = cursor.getString(24);
        state.offlineReady = cursor.getInt(25) > 0;
        // Only projections with a 27th column carry the lock state. Without it, or with a NULL
        // there, lockState keeps whatever the state held before.
        if (cursor.getColumnCount() > 26 && !cursor.isNull(26)) {
            state.lockState = cursor.getInt(26);
        }
        return state;
    }

    /**
     * Reads guid, name (nbname, else name) and lock state of the cursor's current row (the columns of
     * NotebookQueries' list queries) into item, a new one when null. A row without a locked column is unlocked.
     */
    public NotebookQueries.NotebookItem readNotebookInfo(Cursor cursor, NotebookQueries.NotebookItem item, boolean isLinked) {
        if (item == null) {
            item = new NotebookQueries.NotebookItem();
        }
        item.mNotebookGuid = cursor.getString(cursor.getColumnIndexOrThrow("guid"));
        int name = cursor.getColumnIndex("nbname");
        item.mNotebookName = cursor.getString(name >= 0 ? name : cursor.getColumnIndexOrThrow("name"));
        item.mIsLinked = isLinked;
        int locked = cursor.getColumnIndex("locked");
        item.mLockState = locked < 0 || cursor.isNull(locked) ? LockState.NO_LOCK.getValue() : cursor.getInt(locked);
        return item;
    }

    /**
     * The account implementation reports through callback on success or on a synchronous failure,
     * and hands asynchronous errors to UpdateAllNotebooksErrorHandler.
     */
    @WorkerThread
    public abstract void updateAllNotebooksUnlocked(@Nullable kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> callback);

    public abstract io.reactivex.Observable<NoteRow> getDuplicateRemoteNotebooks(String guid);

    public abstract NotebookQueries.NotebookQueryResult getNotebookListItem(int type, boolean includePinned, boolean includeDue, boolean includeShared) throws Exception;

    public abstract void syncNoteCount(String guid, boolean isLinked, boolean wasShared, boolean isShared);

    /**
     * The account implementation builds one layout for tablets and another for phones; see its
     * comments for the actions each offers.
     */
    public abstract Dialog createOfflineUpsellDialog(Activity activity, String tracker, GtmTestSet testSet,
            GtmTestStore testStore);

    public abstract NotebookQueries.NotebookQueryResult getNotebookListItemEx(int type, boolean includePinned, boolean includeDue, boolean includeShared, boolean extra)
            throws Exception;

    @WorkerThread
    public abstract void updatePrivateLockStatus(String notebookGuid, LockState targetStatus, @Nullable kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> callback);

    public abstract boolean isNotebookShareable(String notebookGuid);

    /** Whether the notebook is shared: one of this account's notebooks shared with others, or one shared with this account. */
    public abstract boolean isNotebookShared(String notebookGuid);

    public abstract int getNotebookCount(boolean skipDeleted) throws Exception;

    public abstract int addNotebookSize(String notebookGuid, long sizeDelta);

    public abstract String normalizeNotebookName(String title);

    public abstract List<String> getLockedNotebookGuids();

    public abstract io.reactivex.Completable updateWorkspaceAssociation(String linkedNbGuid, String workspaceGuid, boolean markDirty);

    /**
     * Closes the result's cursor if there is one; tag only appears in the log when closing throws.
     */
    public abstract void releaseNotebookResult(NotebookQueries.NotebookQueryResult result, String tag);

    public abstract Map<Integer, AvatarEntry> getNotebookAvatars(Context context, String guid, boolean isLinked);

    public abstract io.reactivex.Maybe<NoteRow> getRemoteNotebook(String guid);

    public abstract Dialog createDeleteNotebookDialog(String guid, String name, EvernoteFragment fragment, EvernoteFragmentActivity activity);

    public abstract String getLinkedNotebookGuid(String notebookGuid);

    @NonNull
    public abstract NameCheckResult validateNotebookName(String title, boolean isLinked);

    public abstract io.reactivex.Maybe<NoteRow> getRemoteNotebooksByNotebookGuid(String notebookGuid);

    @NonNull
    public abstract NameCheckResult validateAndFixNotebookName(String title, boolean isLinked);

    public abstract NotebookBusinessInfo getNotebookBusinessInfo(String notebookGuid);

    public abstract boolean hasNoteInNotebook(String noteGuid, String notebookGuid, boolean checkSharedNotebooks);

    public abstract io.reactivex.Observable<String> getNotebookStackName(String guid, boolean isLinked);

    public abstract boolean notebookNameExists(String name, boolean includeShareNames, boolean linked);

    @NonNull
    public abstract NotebookQueries.NotebookQueryResult getNotebookListItemByName(int type, String name, String sortOrder) throws Exception;

    public abstract boolean checkNotebookNameExists(String name, boolean includeShareNames, boolean linked, boolean allowSingleMatch);

    public abstract int countWorkspaceLessNotebooks();

    public abstract io.reactivex.Single<Integer> getNotebookShareCountCached(String nbGuid, boolean isLinked);

    /**
     * The account implementation never returns null; it falls back to the default restrictions.
     */
    public abstract NotebookRestrictions getNotebookPermissions(String notebookGuid);

    public abstract io.reactivex.Observable<Account2> getAccountsForNotebook(String notebookGuid);

    /**
     * -1 when no remote_notebooks row has this notebook_guid.
     */
    public abstract int getNotebookLinkedUpdateCount(@NonNull String notebookGuid);

    public abstract Map<String, Integer> getNotebookShareCounts();

    public abstract int getNotebookUsn(String guid, boolean isLinked);

    public abstract io.reactivex.Maybe<String> getWorkspaceGuids(String notebookGuid);

    public abstract Intent createBusinessNotebookIntent(String notebookGuid, String notebookName, int permissions, boolean published);

    public abstract int getBusinessId(String linkedNbGuid);

    public abstract Intent createNotebookListIntent(boolean displayStackOnly);

    /**
     * Reads the same positions as readNotebookState but treats every row as linked.
     */
    public abstract NotebookQueries.NotebookState readNotebookStateForList(Cursor cursor, NotebookQueries.NotebookState state, boolean isBusiness);

    public abstract Intent createLinkedNotebookIntent(String notebookGuid, String notebookName, int permissions);

    public abstract NotebookQueries.NotebookQueryResult getNotebookListItemSimple(int type, boolean includePinned) throws Exception;

    @WorkerThread
    public abstract Intent getViewNotebookIntent(String notebookGuid, boolean isLinked) throws Exception;

    public abstract NotebookQueries.NotebookQueryResult getNotebookListItemFull(int type, boolean includePinned, boolean includeDue, boolean includeShared) throws Exception;

    public abstract Intent createPersonalNotebookIntent(String notebookGuid, String notebookName);

    public abstract int getNotebookGroupCount() throws Exception;

    public abstract Intent createStackViewIntent(String stackName, boolean isBusinessStack);

    /**
     * Returns the business notebooks of this user that still need to be caught up.
     */
    public abstract List<NoteRow> getBusinessNotebooksNeedingCatchUp();

    public abstract void showOfflineUpsell(Activity activity, EvernoteFragment fragment, int dialogId, Logger2 log, @Nullable String notebookGuid);

    public abstract List<String> getStackNamesForBusiness() throws Exception;

    @WorkerThread
    public abstract void removeNotebookCaches(String guid);

    /** Drops every cached notebook share count (the account is being cleaned). */
    public abstract void clear();

    public abstract io.reactivex.Observable<String> getNotebookGuids();

    public abstract boolean hasNotebookInStack(String guid);

    public enum NotebookType {
        PERSONAL,
        LINKED,
        BUSINESS
    }

    /**
     * Outcome of validateNotebookName. When error is set nothing was inserted; otherwise guid
     * holds the new notebook's guid and intent a notebook-renamed broadcast that carries that
     * guid, the name and the account.
     */
    public static class NameCheckResult {
        public NameError error;
        public Intent intent;
        public String guid;

        /**
         * EMPTY for a null or empty name, LONG above 100 characters, INVALID when the character
         * pattern fails, EXISTS when a personal name is already taken. makeUniqueNotebookName
         * repairs each kind differently before deduplicating.
         */
        public enum NameError {
            NAME_EMPTY, NAME_LONG, NAME_INVALID, NAME_EXISTS
        }
    }

    /**
     * One notebooks row as read by getNotebookDirtyInfo: rowId is the SQLite rowid, and dirty is
     * true for any non-zero dirty value.
     */
    public static class DirtyNotebook {
        public String guid;
        public String name;
        public boolean dirty;
        public int rowId;
    }

    /**
     * Immutable snapshot of one linked-notebooks row, built only by getNotebookRecordByGuid.
     */
    public static class NotebookRecord {
        /**
         * getNotebookRecordByGuid reads this projection by position, from 0 share_name to 13
         * share_key, so inserting or reordering a column here shifts every read after it.
         */
        protected static final String[] COLUMNS = new String[]{
                "share_name", "guid", "user_name", "sync_mode", "permissions",
                "linked_update_count", "notebook_guid", "dirty", "business_id", "subscription_settings",
                "rowid", "contact", "shard_id", "share_key"};

        public final String shareName;
        public final String guid;
        public final String name;
        /**
         * Never null: unknown stored values become NONE before construction.
         */
        @NonNull
        public final NotebookPrivilegeLevel syncMode;
        public final NotebookRestrictions permissions;
        public final String notebookGuid;
        public final boolean dirty;
        public final int businessId;
        @NonNull
        public final NotificationLevel subscriptionSettings;
        public final int rowId;
        public final String shardId;
        public final String shareKey;

        public NotebookRecord(String shareName, String guid, int listIndex, boolean deleted, String name,
                @NonNull NotebookPrivilegeLevel syncMode, NotebookRestrictions permissions, int linkedUpdateCount,
                String notebookGuid, boolean dirty, int businessId, @NonNull NotificationLevel subscriptionSettings,
                int rowId, String shardId, String shareKey) {
            this.shareName = shareName;
            this.guid = guid;
            this.name = name;
            this.syncMode = syncMode;
            this.permissions = permissions;
            this.notebookGuid = notebookGuid;
            this.dirty = dirty;
            this.businessId = businessId;
            this.subscriptionSettings = subscriptionSettings;
            this.rowId = rowId;
            this.shardId = shardId;
            this.shareKey = shareKey;
        }
    }

    /**
     * Filled by getNotebookBusinessInfo. businessMember is true only when the notebook's business
     * id is non-zero and equals the account's; permissions come from NotePermissionHelper.
     */
    public static class NotebookBusinessInfo {
        public NotebookRestrictions permissions;
        public boolean businessMember;
    }

    /**
     * Implementation bound to one account. It reads and writes that account's notebook tables and
     * starts syncs after changes the service must receive; instances are built only by forAccount.
     */
    private static final class AccountNotebookUtil extends NotebookUtil {

        /**
         * Holds at most 250 share-count Singles keyed "notebook_shares_" plus the guid, and is
         * accessed only while synchronized on itself. Each entry replays its first computed count
         * until removeNotebookCaches or clear evicts it, so counts go stale until then.
         */
        private final LruCache<String, io.reactivex.Single<Integer>> shareCountCache = new LruCache<>(250);
        private final Account2 account;
        /**
         * Query helper that the list, summary, size, count and avatar methods delegate to; it is
         * created for the same account in the constructor.
         */
        private final NotebookQueries notebookStore;

        AccountNotebookUtil(Account2 account) {
            this.account = account;
            notebookStore = new NotebookQueries(account);
        }

        /**
         * Delegates to the store's getCooperationSpaceNotebookGuid with the name column;
         * getNotebookGuids makes the same call with the guid column.
         */
        @Override
        public io.reactivex.Observable<String> getNotebookNames() {
            NotebookQueries store = notebookStore;
            if (store != null) {
                return store.getCooperationSpaceNotebookGuid("name");
            }
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<>(""));
        }

        /**
         * True when the linked-notebooks provider has a row with this guid whose business_id
         * equals the account's business id. An empty guid, a failed query or no match gives false,
         * and the cursor is closed on every path.
         */
        @Override
        public boolean isBusinessNotebook(String nbGuid) {
            if (TextUtils.isEmpty(nbGuid)) {
                return false;
            }
            Cursor cursor = null;
            try {
                cursor = account.getNotesProvider().query(EvernoteContract.LinkedNotebooks.CONTENT_URI, null,
                        "guid=? AND business_id=?",
                        new String[]{nbGuid, String.valueOf(account.getAccountInfo().getBusinessId())}, null);
                return cursor.getCount() > 0;
            } catch (Exception e) {
                LOG.error("Exception while querying for isBusinessNotebook", e);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Calls filterBusinessNotebooks with forceRemote false; getNotebookSummaryFlagged below is
         * the same call with the caller's flag.
         */
        @Override
        public NotebookQueries.NotebookQueryResult getNotebookSummary(String guid, int type) throws Exception {
            return notebookStore.filterBusinessNotebooks(guid, type, false);
        }

        @Override
        public NotebookQueries.NotebookQueryResult getNotebookSummaryFlagged(String guid, int type, boolean forceRemote) throws Exception {
            return notebookStore.filterBusinessNotebooks(guid, type, forceRemote);
        }

        /**
         * Synchronized on this instance, unlike getNotebookListItemEx, which makes the same
         * loadAllNotebooks call but passes extra through instead of false.
         */
        @Override
        public synchronized NotebookQueries.NotebookQueryResult getNotebookListItem(int type, boolean includePinned,
                boolean includeDue, boolean includeShared) throws Exception {
            return notebookStore.loadAllNotebooks(type, includePinned, includeDue, includeShared, false);
        }

        @Override
        public NotebookQueries.NotebookQueryResult getNotebookListItemEx(int type, boolean includePinned,
                boolean includeDue, boolean includeShared, boolean extra) throws Exception {
            return notebookStore.loadAllNotebooks(type, includePinned, includeDue, includeShared, extra);
        }

        /**
         * Sets dirty on the linked-notebooks row when isLinked and on the notebooks row otherwise,
         * matching guid in both. Returns true only when at least one row changed; any exception is
         * logged and gives false.
         */
        @Override
        public boolean markNotebookDirty(String notebookGuid, boolean isLinked) {
            try {
                ContentValues values = new ContentValues();
                if (isLinked) {
                    values.put("dirty", Boolean.TRUE);
                    return account.getProviderWriter().update(EvernoteContract.LinkedNotebooks.CONTENT_URI,
                            values, "guid=?", new String[]{notebookGuid}) > 0;
                }
                values.put("dirty", Boolean.TRUE);
                return account.getProviderWriter().update(EvernoteContract.Notebooks.CONTENT_URI, values,
                        "guid=?", new String[]{notebookGuid}) > 0;
            } catch (Exception exception) {
                LOG.error("Failed to mark notebook dirty guid: " + notebookGuid, exception);
                return false;
            }
        }

        /**
         * Writes both the locally chosen and the last-known default into account info.
         * markNotebookDirty receives isBusiness as its isLinked argument, so a business default is
         * looked up among linked notebooks and a personal one among notebooks.
         */
        @Override
        public void setDefaultNotebook(String guid, boolean isBusiness, boolean markDirty) {
            if (isBusiness) {
                account.getAccountInfo().setLocalDefaultBusinessNotebook(guid);
                account.getAccountInfo().setDefaultBusinessNotebook(guid);
            } else {
                account.getAccountInfo().setLocalDefaultNotebook(guid);
                account.getAccountInfo().setDefaultNotebook(guid);
            }
            if (markDirty) {
                markNotebookDirty(guid, isBusiness);
            }
        }

        /**
         * byNotebookGuid chooses the match column: notebook_guid when true, guid when false. Only
         * the first matching row is read, and no row or any exception gives null.
         */
        @Override
        public NotebookRecord getNotebookRecordByGuid(String guid, boolean byNotebookGuid) {
            Cursor cur = null;
            try {
                String column = byNotebookGuid ? "notebook_guid" : "guid";
                cur = account.getNotesProvider().query(EvernoteContract.LinkedNotebooks.CONTENT_URI,
                        NotebookRecord.COLUMNS, column + "=?", new String[]{guid}, null);
                if (cur == null || !cur.moveToFirst()) {
                    return null;
                }
                // Unknown privilege or reminder values fall back to NONE so the record's @NonNull
                // fields hold.
                NotebookPrivilegeLevel syncMode = NotebookPrivilegeLevel.Companion.fromValue(cur.getInt(3));
                if (syncMode == null) {
                    syncMode = NotebookPrivilegeLevel.NONE;
                }
                NotificationLevel subscriptionSettings = NotificationLevel.Companion.fromValue(cur.getInt(9));
                if (subscriptionSettings == null) {
                    subscriptionSettings = NotificationLevel.NONE;
                }
                // the contact column wins over the user name when present
                return new NotebookRecord(cur.getString(0), cur.getString(1), -1, false,
                        TextUtils.isEmpty(cur.getString(11)) ? cur.getString(2) : cur.getString(11),
                        syncMode,
                        com.evernote.data.restrictions.NotebookRestrictionsUtil.fromInt(cur.getInt(4)), cur.getInt(5), cur.getString(6),
                        cur.getInt(7) != 0, cur.getInt(8), subscriptionSettings,
                        cur.getInt(10), cur.getString(12), cur.getString(13));
            } catch (Exception e) {
                LOG.error("Exception while getting notebook dirty", e);
                return null;
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        /**
         * The name comes back unchanged when error is null. Otherwise it is repaired for the error
         * kind, cut to fit, and suffixed with (1), (2) and so on until notebookNameExists, with
         * share names included and linked as given, reports no clash.
         */
        @Override
        @NonNull
        public String makeUniqueNotebookName(String name, NameCheckResult.NameError error, boolean linked) {
            Context context = Evernote.getAppContext();

            if (error != null) {
                switch (error) {
                    // The localized untitled name still goes through truncation and deduplication,
                    // so a second empty name becomes the untitled name with (1) appended.
                    case NAME_EMPTY:
                        name = context.getString(R.string.untitled_notebook);
                        break;
                    case NAME_INVALID: {
                        // trim removes only characters up to U+0020; other characters from
                        // CONTROL_CHARS_PATTERN inside the name become spaces.
                        String strippedName = name.trim(); // trim whitespace
                        // replace control characters
                        name = CONTROL_CHARS_PATTERN.matcher(strippedName).replaceAll(" ");
                        break;
                    }
                    // A long or taken name is left as is here and handled by the truncation and
                    // counter steps below.
                    case NAME_LONG:
                    case NAME_EXISTS:
                        break;
                    default:
                        LOG.error("invalid error or no new title created", null);
                        return name;
                }

                // truncate the name to avoid the length error
                int length = 100 - ("(" + account.getUserId() + ")").length();
                // The cap is 100 minus the length of the account's user id in parentheses. For
                // user id 12345, "(12345)" is 7 characters, so a 120-character name is cut to 93.
                if (name.length() > length) {
                    name = name.substring(0, length);
                }

                int dupNumber = 1;
                String tryName = name;
                // Each try appends the counter to the base name, so suffixes never pile up.
                // Example: if "Work" and "Work(1)" exist, the loop tries "Work", then "Work(1)",
                // and returns "Work(2)".
                while (notebookNameExists(tryName, true, linked)) {
                    // append a counter until nothing conflicts
                    tryName = name + "(" + dupNumber + ")";
                    dupNumber++;
                }
                return tryName;
            }
            return name;
        }

        /**
         * getNotebookDetail and getNotebookDetailFull both call filterNotebooks; this one passes
         * offlineOnly false.
         */
        @Override
        public NotebookQueries.NotebookQueryResult getNotebookDetail(String guid, int type, boolean forceRemote) throws Exception {
            return notebookStore.filterNotebooks(guid, type, forceRemote, false);
        }

        @Override
        public NotebookQueries.NotebookQueryResult getNotebookDetailFull(String guid, int type, boolean forceRemote, boolean offlineOnly) throws Exception {
            return notebookStore.filterNotebooks(guid, type, forceRemote, offlineOnly);
        }

        /**
         * Reads published_to_business from the remote_notebooks row with this guid, and only the
         * value 1 counts. An empty guid, no row or any failure gives false.
         */
        @Override
        public boolean isNotebookPublished(String guid) {
            if (TextUtils.isEmpty(guid)) {
                return false;
            }
            boolean published = false;
            try {
                Cursor cursor = getWritableDatabase()
                        .query("remote_notebooks", new String[]{"published_to_business"},
                                "guid=?", new String[]{guid}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst() && cursor.getInt(0) == 1) {
                            published = true;
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                LOG.error("Failed to get isNotebookPublished", e);
            }
            return published;
        }

        /**
         * getNotebookInfo and getNotebookInfoFlagged both call filterPersonalOnlyNotebooks; this
         * one passes forceRemote false.
         */
        @Override
        public NotebookQueries.NotebookQueryResult getNotebookInfo(String guid, int type) throws Exception {
            return notebookStore.filterPersonalOnlyNotebooks(guid, type, false);
        }

        @Override
        public boolean isNotebookWritable(String nbGuid) throws NotebookNotFoundException {
            try {
                // The existence check goes through account.getNotebookUtil(), not this instance,
                // and the exception it throws is caught and rethrown below.
                if (!account.getNotebookUtil().isRemoteNotebook(nbGuid)) {
                    throw new NotebookNotFoundException("Notebook: " + nbGuid);
                }
                // Writable unless the restrictions forbid creating notes. The restrictions Single
                // is waited on in place, so this blocks the calling thread.
                return !NotePermissionHelper.getNotebookRestrictions(account, nbGuid).blockingGet().isNoCreateNotes();
            } catch (Exception e) {
                LOG.error("Exception while checking if notebook is writable", e);
                // A missing notebook is rethrown after logging; any other failure is only logged
                // and reported as not writable.
                if (e instanceof NotebookNotFoundException) {
                    throw (NotebookNotFoundException) e;
                }
                return false;
            }
        }

        @Override
        public NotebookQueries.NotebookQueryResult getNotebookInfoFlagged(String guid, int type, boolean forceRemote) throws Exception {
            return notebookStore.filterPersonalOnlyNotebooks(guid, type, forceRemote);
        }

        /**
         * A missing row reads as revoked: orElse supplies the REVOKED value, which then compares
         * equal. Example: sync_mode META gives false, sync_mode REVOKED gives true, and no row at
         * all also gives true.
         */
        @Override
        public boolean isNotebookRevoked(String guid) {
            OptionalValue<Integer> syncMode = readSyncMode(guid);
            NotebookPrivilegeLevel revoked = NotebookPrivilegeLevel.REVOKED;
            return syncMode.orElse(Integer.valueOf(revoked.getValue())).intValue() == revoked.getValue();
        }

        /**
         * With shareName the match is remote_notebooks.share_name, otherwise notebooks.name. The
         * first row's guid is returned; an empty name, no match or a failed query gives null.
         */
        @Override
        public String getNotebookGuidByName(String name, boolean shareName) {
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            Cursor cursor = null;
            String guid = null;
            try {
                cursor = account.getDatabase().getWritableDatabase()
                        .rawQuery(shareName ? "SELECT guid AS query FROM remote_notebooks WHERE share_name = ?"
                                : "SELECT guid AS query FROM notebooks WHERE name = ?", new String[]{name});
                if (cursor != null && cursor.moveToFirst()) {
                    guid = cursor.getString(0);
                }
            } catch (Exception e) {
                LOG.error("exception while querying", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return guid;
        }

        /**
         * Reads share_name_dirty of the linked notebook with this guid; no row reads as false.
         */
        @Override
        public boolean isShareNameDirty(String guid) {
            return ProviderQueries.forUri(EvernoteContract.LinkedNotebooks.CONTENT_URI)
                    .columns("share_name_dirty")
                    .whereEquals("guid", guid)
                    .execute(account).first(Converter.BOOLEAN).orElse(Boolean.FALSE);
        }

        /**
         * Blocks on queryLinkedNotebookInfo. That Maybe already turns its own errors into an empty
         * result, so null here means no row or a failed query, and this catch handles failures to
         * open the database or to wait.
         */
        @Override
        @Nullable
        public LinkedNotebookInfo getLinkedNotebookLinkInfo(String notebookGuid) {
            try {
                return queryLinkedNotebookInfo(getWritableDatabase(), notebookGuid).blockingGet();
            } catch (Exception e) {
                LOG.error("getLocalLinkedNotebookLinkInfo", e);
                return null;
            }
        }

        /**
         * Reads stack_dirty of the linked notebook with this guid; no row reads as false.
         */
        @Override
        public boolean isStackDirty(String notebookGuid) {
            return ProviderQueries.forUri(EvernoteContract.LinkedNotebooks.CONTENT_URI)
                    .columns("stack_dirty")
                    .whereEquals("guid", notebookGuid)
                    .execute(account).first(Converter.BOOLEAN).orElse(Boolean.FALSE);
        }

        /**
         * Runs on the scheduler bound to writableDatabase and keeps only the first converted row.
         * Any error is logged and turned into an empty completion, so subscribers never receive
         * onError.
         */
        @Override
        public io.reactivex.Maybe<LinkedNotebookInfo> queryLinkedNotebookInfo(SQLiteDatabase writableDatabase,
                String notebookGuid) {
            return ProviderQueries.forUri(EvernoteContract.LinkedNotebooks.CONTENT_URI)
                    .columns(SyncService.NOTEBOOK_COLUMNS)
                    .whereEquals("guid", notebookGuid)
                    .executeAsync(account, LinkedNotebookInfo.CURSOR_CONVERTER)
                    .subscribeOn(DatabaseSchedulers.forDatabase(writableDatabase))
                    .firstElement()
                    .onErrorComplete(new io.reactivex.functions.Predicate() {
                        @Override
                        public boolean test(Object error) throws Exception {
                            LOG.error("Exception while querying for notebook name", (Throwable) error);
                            return true;
                        }
                    });
        }

        /**
         * Matched on notebook_guid, not guid. Emits FALSE when no row matches.
         */
        @Override
        public io.reactivex.Single<Boolean> isWorkspaceAssociationDirty(String notebookGuid) {
            return ProviderQueries.forTable("remote_notebooks")
                    .columns("workspace_association_dirty")
                    .where("notebook_guid=?")
                    .args(notebookGuid)
                    .executeAsync(account, Converter.BOOLEAN)
                    .first(Boolean.FALSE);
        }

        /**
         * Reads the whole notebooks row and compares its locked column with LOCKED. No row, a
         * missing locked column or any other exception gives FALSE, so this implementation never
         * returns null.
         */
        @Override
        public Boolean isNotebookLocked(String notebookGuid) {
            Cursor cur = null;
            try {
                cur = account.getDatabase().getReadableDatabase()
                        .rawQuery("SELECT * from notebooks WHERE guid =? ", new String[]{notebookGuid});
                return cur.moveToFirst()
                        ? LockState.LOCKED.getValue() == cur.getInt(cur.getColumnIndex("locked")) : false;
            } catch (Exception e) {
                LOG.error("Error getNoteBookLockStatus notebookGuid=" + notebookGuid + " ", e);
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return Boolean.FALSE;
        }

        /**
         * Answers only when downloadedCheck is set; without it the result is false. The linked
         * guid is first mapped to its notebook_guid, which must then have a remote_notebooks row
         * with downloaded = 1.
         */
        @Override
        public boolean isLinkedNotebookAvailable(String linkedNbGuid, boolean downloadedCheck) {
            if (downloadedCheck) {
                String notebookGuid = getNotebookGuidOf(linkedNbGuid);
                if (notebookGuid != null) {
                    // The notebook's row is stored once its linked notebook was downloaded.
                    return ProviderQueries.forTable("remote_notebooks").columns("guid")
                            .where("notebook_guid=? AND downloaded=1").args(notebookGuid)
                            .execute(account).count() > 0;
                }
            }
            return false;
        }

        /**
         * activeOnly adds is_active = 1 to the filter. Linked notes are matched on
         * linked_notebook_guid and personal notes on notebook_guid; a null guid or a query with no
         * row gives 0.
         */
        @Override
        public int getNoteCountForNotebook(@Nullable String notebookGuid, boolean isLinked, boolean activeOnly) {
            if (notebookGuid == null) {
                return 0;
            }
            ProviderQueries.TableQueryBuilder query = new ProviderQueries.TableQueryBuilder();
            if (activeOnly) {
                if (isLinked) {
                    query.from("linked_notes").where("linked_notebook_guid=? AND is_active=?")
                            .args(notebookGuid, String.valueOf(1));
                } else {
                    query.from("notes").where("notebook_guid=? AND is_active=?").args(notebookGuid, String.valueOf(1));
                }
            } else if (isLinked) {
                query.from("linked_notes").whereEquals("linked_notebook_guid", notebookGuid);
            } else {
                query.from("notes").whereEquals("notebook_guid", notebookGuid);
            }
            query.columns("count(*)");
            return query.execute(account).first(Converter.INTEGER).orElse(0);
        }

        /**
         * Matches remote_notebooks.guid only; a notebook_guid value is not found here.
         */
        @Override
        public boolean isRemoteNotebook(String notebookGuid) {
            return ProviderQueries.forTable("remote_notebooks")
                    .columns("guid")
                    .whereEquals("guid", notebookGuid)
                    .execute(account).count() > 0;
        }

        /**
         * A linked notebook is looked up by notebook_guid in remote_notebooks and a personal one
         * by guid in notebooks. NativeHistoryHelper converts the first row; no row gives null.
         */
        @Override
        public NotebookModel getNotebookNoteHistory(String notebookGuid, boolean isLinked) {
            return (NotebookModel) ProviderQueries.forTable(isLinked ? "remote_notebooks" : "notebooks")
                    .whereEquals(isLinked ? "notebook_guid" : "guid", notebookGuid)
                    .execute(account)
                    .first(new Converter() {
                        @Override
                        @NonNull
                        public Object convert(@NonNull Cursor cursor) {
                            return NativeHistoryHelper.INSTANCE.notebookFromCursor(cursor, isLinked);
                        }
                    })
                    .orNull();
        }

        /**
         * Query exceptions are not caught here; the finally only closes the cursor.
         */
        @Override
        public LinkedNotebook getLinkedNotebook(String noteGuid) {
            // The note's linked_notebook_guid, then that linked notebook's row (revoked ones excluded).
            String linkedGuid = account.getNoteHelper().getNotebookGuid(noteGuid, true);
            if (linkedGuid == null) {
                return null;
            }
            Cursor cur = null;
            try {
                cur = account.getNotesProvider().query(EvernoteContract.LinkedNotebooks.CONTENT_URI,
                        SyncService.NOTEBOOK_COLUMNS, "guid=? AND sync_mode!=?",
                        new String[]{linkedGuid, String.valueOf(NotebookPrivilegeLevel.REVOKED.getValue())}, null);
                return cur != null && cur.moveToFirst() ? SyncService.readLinkedNotebook(cur) : null;
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        }

        /**
         * Unlike getLinkedNotebook, the guid is first passed through the note helper's
         * resolveNotebookGuid, then looked up with the same non-revoked filter. The result is null
         * when that yields nothing or no row matches; query exceptions propagate.
         */
        @Override
        public LinkedNotebook getSyncedNotebook(String notebookGuid) {
            String linkedGuid = account.getNoteHelper().resolveNotebookGuid(notebookGuid);
            LinkedNotebook nb = null;
            if (linkedGuid != null) {
                Cursor cur = null;
                try {
                    cur = account.getNotesProvider().query(EvernoteContract.LinkedNotebooks.CONTENT_URI,
                            SyncService.NOTEBOOK_COLUMNS, "guid=? AND sync_mode!=?",
                            new String[]{linkedGuid, String.valueOf(NotebookPrivilegeLevel.REVOKED.getValue())}, null);
                    if (cur != null && cur.moveToFirst()) {
                        nb = SyncService.readLinkedNotebook(cur);
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            }
            return nb;
        }

        @Override
        public NotebookRecord getNotebookRecord(String guid) {
            return getNotebookRecordByGuid(guid, false);
        }

        /**
         * Does nothing for a guid without a notebooks row or with a clean row. Otherwise it opens
         * a session for the account and syncs the personal notebooks over that session's sync
         * connection. Any failure surfaces as ThriftException with the cause attached, so sharing
         * code sees that the upload did not happen.
         */
        @Override
        public void prepareNotebookForSharing(String notebookGuid) throws com.evernote.thrift.ThriftException {
            DirtyNotebook notebook = getNotebookDirtyInfo(notebookGuid);
            if (notebook == null || !notebook.dirty) {
                return;
            }
            try {
                com.evernote.client.EvernoteSession session = EvernoteService.getSession(Evernote.getAppContext(), account.getAccountInfo());
                SyncService.syncPersonalNotebooks(account, true, session, session.getSyncConnection());
            } catch (Exception e) {
                throw new com.evernote.thrift.ThriftException("Could not upload notebook " + notebookGuid + " before sharing it", e);
            }
        }

        /**
         * Returns null for a null guid, a missing notebooks row or a failed query; the row is
         * matched on guid.
         */
        @Override
        public DirtyNotebook getNotebookDirtyInfo(String notebookGuid) {
            if (notebookGuid == null) {
                return null;
            }
            Cursor cur = null;
            DirtyNotebook dn = null;
            try {
                cur = account.getNotesProvider().query(EvernoteContract.Notebooks.CONTENT_URI,
                        new String[]{"rowid", "name", "dirty"}, "guid=?", new String[]{notebookGuid}, null);
                if (cur != null && cur.moveToFirst()) {
                    dn = new DirtyNotebook();
                    dn.rowId = cur.getInt(0);
                    dn.name = cur.getString(1);
                    dn.guid = notebookGuid;
                    dn.dirty = cur.getInt(2) != 0;
                }
            } catch (Exception e) {
                LOG.error("Exception while getting notebook dirty", e);
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return dn;
        }

        /**
         * Tests only that a row exists: remote_notebooks by notebook_guid when isLinked, notebooks
         * by guid otherwise. Only SQLiteDiskIOException is caught; other query errors propagate.
         */
        @Override
        public boolean hasNotebookDependents(String guid, boolean isLinked) {
            ProviderQueries.TableQueryBuilder b = new ProviderQueries.TableQueryBuilder();
            if (isLinked) {
                b.from("remote_notebooks").columns("guid").whereEquals("notebook_guid", guid);
            } else {
                b.from("notebooks").columns("guid").whereEquals("guid", guid);
            }
            try {
                return b.execute(account).count() > 0;
            } catch (SQLiteDiskIOException e) {
                LOG.error("Query failed", e);
                return false;
            }
        }

        /**
         * The second parameter chooses the table: true reads remote_notebooks.share_name, false
         * reads notebooks.name, both matched by guid. A null guid or no row gives null.
         */
        @Override
        public String getNotebookNameOrShareName(@Nullable String guid, boolean linked) {
            if (guid == null) {
                return null;
            }
            ProviderQueries.TableQueryBuilder q = new ProviderQueries.TableQueryBuilder();
            if (linked) {
                q.from("remote_notebooks").columns("share_name").whereEquals("guid", guid);
            } else {
                q.from("notebooks").columns("name").whereEquals("guid", guid);
            }
            return q.execute(account).first(Converter.STRING).orNull();
        }

        /**
         * Checks personal notebook names only, case-insensitively, and reports a clash on the
         * first match.
         */
        @Override
        public boolean isNotebookNameTaken(String name) {
            return hasNotebookWithName(name, false, false, false);
        }

        @Override
        @NonNull
        public List<Contact2> getNotebookRecipients(String guid) {
            Cursor cursor = null;
            try {
                // Joins each shared_nb row of this notebook to its user_info row. No rows or any
                // failure end in the empty list after the finally block.
                cursor = account.getDatabase().getReadableDatabase()
                        .rawQuery("SELECT user_info.user_id, user_info.name, user_info.email, shared_nb.user_row_id, shared_nb.notebook_guid FROM user_info, shared_nb WHERE user_info.rowid = shared_nb.user_row_id AND shared_nb.notebook_guid=?",
                                new String[]{guid});
                if (cursor != null && cursor.moveToFirst()) {
                    List<Contact2> recipients = new ArrayList<>(cursor.getCount());
                    do {
                        Contact2 recipient = new Contact2();
                        int userId = cursor.getInt(0);
                        String recipientName = cursor.getString(1);
                        String recipientEmail = cursor.getString(2);
                        // A recipient without a stored name is shown by e-mail.
                        if (recipientName != null) {
                            recipient.setName(recipientName);
                        } else {
                            recipient.setName(recipientEmail);
                        }
                        // user id -1 marks a recipient known only by e-mail
                        if (userId == -1) {
                            recipient.setType(ContactType.EMAIL);
                            recipient.setId(recipientEmail);
                        } else {
                            recipient.setType(ContactType.EVERNOTE);
                            recipient.setId(String.valueOf(userId));
                            // Only account-backed recipients get a photo, looked up from the
                            // shared user profile cache.
                            recipient.setPhotoUrl(UserProfileCache.getInstance().getPhotoUrl(account, userId));
                        }
                        recipients.add(recipient);
                    } while (cursor.moveToNext());
                    return recipients;
                }
            } catch (Exception exception) {
                LOG.error("Error retrieving shared notebook recipients", exception);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return Collections.emptyList();
        }

        @Override
        public io.reactivex.Observable<Float> getNotebookSyncProgress(final String notebookGuid, final boolean isLinked) {
            if (TextUtils.isEmpty(notebookGuid)) {
                LOG.error("notebookGuid is empty", null);
                // An empty guid emits a single 1.0 and completes, which reads as fully downloaded.
                return io.reactivex.Observable.just(1.0F);
            }

            // Compute the notebook download progress
            Callable computeProgress = new Callable() {
                @Override
                public Object call() throws Exception {
                    return computeNotebookDownloadProgress(notebookGuid, isLinked);
                }
            };
            // The first value is computed lazily on the io scheduler, and startWith places it
            // before any event-driven value.
            io.reactivex.Observable initialProgress = io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableFromCallable<>(computeProgress)).subscribeOn(io.reactivex.schedulers.Schedulers.io());

            // Recompute whenever the sync reports progress for this notebook; stop once we reach 100%
            return io.reactivex.Observable.merge(SyncService.eventsOf(SyncEvent2.ContentDone.class).filter(new io.reactivex.functions.Predicate() {
                // An event counts when either its notebook guid or its linked notebook guid equals
                // notebookGuid.
                @Override
                public boolean test(Object value) throws Exception {
                    SyncEvent2.ContentDone event = (SyncEvent2.ContentDone) value;
                    return notebookGuid.equals(event.getNotebookGuid())
                            || notebookGuid.equals(event.getLinkedNotebookGuid());
                }
            }).cast(SyncEvent2.class), SyncService.eventsOf(SyncEvent2.ResourceDone.class).filter(new io.reactivex.functions.Predicate() {
                @Override
                public boolean test(Object value) throws Exception {
                    SyncEvent2.ResourceDone event = (SyncEvent2.ResourceDone) value;
                    return notebookGuid.equals(event.getNotebookGuid())
                            || notebookGuid.equals(event.getLinkedNotebookGuid());
                }
            }).cast(SyncEvent2.class)).map(new Function() {
                @Override
                public Object apply(Object event) throws Exception {
                    // Each matching ContentDone or ResourceDone event triggers a fresh database
                    // count rather than an incremental update, so the value always reflects the
                    // tables as they are.
                    return computeNotebookDownloadProgress(notebookGuid, isLinked);
                }
            }).startWith(initialProgress).takeUntil(new io.reactivex.functions.Predicate() {
                // takeUntil passes on the first value of at least 1.0 and then completes, so the
                // 100% value is the last emission, delivered on the main thread.
                @Override
                public boolean test(Object value) throws Exception {
                    return (Float) value >= 1.0F;
                }
            }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }

        /**
         * Codes, in order of the checks: a null guid, a missing row or a failed query give 1,
         * published greater than 0 gives 3, non-empty shared_notebook_ids gives 4, and anything
         * else gives 2.
         */
        @Override
        public int getNotebookSharedStatus(String notebookGuid) {
            if (notebookGuid == null) {
                return 1;
            }
            Cursor cursor = null;
            try {
                cursor = account.getNotesProvider().query(EvernoteContract.Notebooks.CONTENT_URI,
                        new String[]{"published", "shared_notebook_ids"}, "guid=?",
                        new String[]{notebookGuid}, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return 1;
                }
                if (cursor.getInt(0) > 0) {
                    return 3;
                }
                if (!TextUtils.isEmpty(cursor.getString(1))) {
                    return 4;
                }
                return 2;
            } catch (Exception e) {
                LOG.error("Exception while querying for notebook shared status", e);
                return 1;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public void updateLinkedNotebookRestrictions(final String notebookGuid) {
            // The whole refresh runs on a shared background executor; the caller returns at once
            // and failures are only logged.
            com.evernote.util.BackgroundExecutors.executor.execute(new Runnable() {
                @Override
                public void run() {
                    com.evernote.client.NoteStoreConnection connection = null;
                    try {
                        // Resolves the guid as getSyncedNotebook does; a revoked or unknown
                        // notebook ends the task quietly.
                        LinkedNotebook linkedNotebook = getSyncedNotebook(notebookGuid);
                        if (linkedNotebook == null) {
                            return;
                        }
                        // The linked notebook's notebook_guid is what the owner's service knows;
                        // without a row the passed guid is used instead.
                        String remoteGuid = getNotebookGuidOf(linkedNotebook.getGuid());
                        com.evernote.client.EvernoteSession session = EvernoteService.getSession(Evernote.getAppContext(), account.getAccountInfo());
                        com.evernote.client.LinkedNotebookClient linkedSession = session.getLinkedNotebookSession(Evernote.getAppContext(), linkedNotebook);
                        connection = linkedSession.getSyncConnection();
                        // The notebook is read through the linked notebook's own session, which
                        // connects to the owner's service.
                        app.image.Notebook notebook = linkedSession.getNotebook(connection, remoteGuid != null ? remoteGuid : notebookGuid);
                        if (notebook == null || notebook.getRestrictions() == null) {
                            return;
                        }
                        ContentValues cv = new ContentValues();
                        cv.put("permissions", com.evernote.data.restrictions.NotebookRestrictionsUtil.toInt(notebook.getRestrictions()));
                        // Permissions are stored as the integer form of the restrictions, in the
                        // row keyed by the linked guid, which is where getNotebookPermissions
                        // reads them.
                        account.getDatabase().getWritableDatabase().update("remote_notebooks", cv, "guid=?",
                                new String[]{linkedNotebook.getGuid()});
                    } catch (Exception e) {
                        LOG.error("updateLinkedNotebookRestrictions failed for " + notebookGuid, e);
                    } finally {
                        // The connection is released on every path once it was obtained, including
                        // the early returns above.
                        if (connection != null) {
                            connection.release();
                        }
                    }
                }
            });
        }

        @Override
        public void refreshNoteCount(String notebookGuid, boolean isLinked) {
            // count(*) never yields -1, so -1 marks a query that returned no row.
            Integer failedCount = -1;
            int noteCount;
            if (!isLinked) {
                noteCount = ProviderQueries.forTable("notes")
                        .columns("count(*)")
                        .where("notebook_guid=? AND is_active=?")
                        .args(notebookGuid, String.valueOf(1))
                        .execute(account)
                        .first(Converter.INTEGER)
                        .orElse(failedCount);
            } else {
                // Linked notes are matched on notebook_guid here, and the linked-notebooks row is
                // then updated by notebook_guid.
                noteCount = ProviderQueries.forTable("linked_notes")
                        .columns("count(*)")
                        .where("notebook_guid=? AND is_active=?")
                        .args(notebookGuid, String.valueOf(1))
                        .execute(account)
                        .first(Converter.INTEGER)
                        .orElse(failedCount);
            }

            // A failed count leaves the stored note_count untouched.
            if (noteCount < 0) {
                LOG.debug("refreshNoteCount() countNotesInNotebook() failed", null);
                return;
            }

            try {
                // The lock is keyed by notebook guid, the same key adjustNoteCount,
                // addNotebookSize and countNotebookShareRecipients use.
                DraftLockManager.getInstance().lock(notebookGuid);
                ContentValues cv = new ContentValues();
                if (!isLinked) {
                    cv.put("note_count", Integer.valueOf(noteCount));
                    account.getProviderWriter().update(EvernoteContract.Notebooks.CONTENT_URI, cv,
                            "guid=?", new String[]{notebookGuid});
                } else {
                    cv.put("note_count", Integer.valueOf(noteCount));
                    account.getProviderWriter().update(EvernoteContract.LinkedNotebooks.CONTENT_URI, cv,
                            "notebook_guid=?", new String[]{notebookGuid});
                }
            } catch (Throwable e) {
                // Any failure, checked or not, reaches the caller as RuntimeException; the finally
                // still releases the lock first.
                throw new RuntimeException(e);
            } finally {
                try {
                    DraftLockManager.getInstance().unlock(notebookGuid);
                } catch (Exception e) {
                    LOG.error(e, null);
                }
            }
        }

        @Override
        @NonNull
        public List<Integer> getNotebookSharedUserIds(String notebookGuid) {
            // User ids of every share, ordered by the user's name upper-cased under the localized
            // collation. A null guid or any failure gives the empty list.
            if (notebookGuid == null) {
                return Collections.emptyList();
            }
            try {
                return new QueryResult(getWritableDatabase()
                        .rawQuery("SELECT user_id FROM shared_nb INNER JOIN user_info ON shared_nb.user_row_id=user_info.rowid WHERE shared_nb.notebook_guid = ?  ORDER BY UPPER (name) COLLATE LOCALIZED ASC",
                                new String[]{notebookGuid})).toList(Converter.INTEGER);
            } catch (Throwable e) {
                LOG.error("getNotebookSharedUsers()", e);
                return Collections.emptyList();
            }
        }

        @Override
        public io.reactivex.Completable replaceNotebookGuid(String oldGuid, String newGuid) {
            // Re-points workspace associations from oldGuid to newGuid; renameNotebookGuid waits
            // on this Completable.
            ContentWriter writer = ContentWriter.create(account);
            writer.table = "workspaces_to_notebook";
            writer.whereClause = "notebook_guid=?";
            writer.whereArgs = new String[]{oldGuid};
            writer.putString("notebook_guid", newGuid);
            return writer.updateAsync().ignoreElement();
        }

        @Override
        public long getNotebookSizeBytes(String notebookGuid, boolean isLinked) {
            return notebookStore.queryNotebookSize(notebookGuid, isLinked);
        }

        @Override
        public io.reactivex.Single markNotebookForSync(String guid) {
            // The account's recent notebook guid is stored when this method is called; only the
            // dirty=1 update is left to the returned Single.
            account.getAccountInfo().setRecentNotebookGuid(guid);
            ContentWriter writer = ContentWriter.create(account);
            writer.putInt("dirty", 1);
            writer.whereClause = "guid=?";
            writer.whereArgs = new String[]{guid};
            return writer.updateAsync();
        }

        @Override
        public int countNotebookShareRecipients(String notebookGuid, boolean isLinked) {
            // Three sets keep each recipient counted once: account user ids, identity ids with no
            // known user, and e-mail identifiers.
            HashSet<Integer> registered = new HashSet<>();
            HashSet<Long> identityOnly = new HashSet<>();
            HashSet<String> email = new HashSet<>();
            // The lock key stays the guid as passed, because notebookGuid is replaced below and
            // the finally must unlock the same key it locked.
            final String lockedGuid = notebookGuid;

            try {
                DraftLockManager.getInstance().lock(lockedGuid);
                notebookGuid = EvernoteService.getUpdatedGuid(account, notebookGuid, 0);

                // A personal notebook whose row yields no shared_notebook_ids value is treated as
                // unshared and costs no service call. A linked notebook always goes to the
                // service.
                boolean notShared = !isLinked && !ProviderQueries.forTable("notebooks")
                        .columns("shared_notebook_ids")
                        .whereEquals("guid", notebookGuid)
                        .execute(account)
                        .first(Converter.STRING)
                        .isPresent();
                if (notShared) {
                    LOG.debug("Notebook is not shared to anyone. Not calling #getNotebookShares", null);
                } else {
                    NotebookSharingSession session = null;
                    NotebookShareInfo shareInfo = null;
                    try {
                        session = new NotebookSharingSession(Evernote.getAppContext(), account, notebookGuid, isLinked);
                        LOG.debug("Notebook is shared. Calling #getNotebookShares to get recipients info", null);
                        // A failed fetch is only logged and leaves shareInfo null, so the count
                        // comes out as 0.
                        shareInfo = session.fetchNotebookShares();
                    } catch (Exception e) {
                        LOG.error("Failed to get notebook shares", e);
                    } finally {
                        if (session != null) {
                            // cancelSync runs whether or not the fetch succeeded.
                            session.cancelSync();
                        }
                    }
                    if (shareInfo != null) {
                        List<EmailInvitation> invitations = shareInfo.getInvitations();
                        if (invitations != null) {
                            for (EmailInvitation invitation : invitations) {
                                RecipientIdentity identity = invitation.getRecipientUserIdentity();
                                if (identity.getType() == IdentityType.EVERNOTE_USERID) {
                                    registered.add((int) identity.getLongIdentifier());
                                } else if (identity.getType() == IdentityType.EMAIL) {
                                    email.add(identity.getStringIdentifier());
                                } else if (identity.getType() == IdentityType.IDENTITYID) {
                                    long identityId = invitation.getRecipientUserIdentity().getLongIdentifier();
                                    int userId = account.getMessagingManager().getUserIdForIdentity(identityId);
                                    if (userId > 0) {
                                        registered.add(userId);
                                    } else {
                                        identityOnly.add(identityId);
                                    }
                                }
                            }
                        }
                        List<UserMembership> memberships = shareInfo.getMemberships();
                        if (memberships != null) {
                            for (UserMembership membership : memberships) {
                                registered.add(membership.getRecipientUserId());
                            }
                        }
                    }
                }
            } finally {
                try {
                    DraftLockManager.getInstance().unlock(lockedGuid);
                } catch (Exception e) {
                }
            }
            // Example: invitations for user 7, one e-mail, identity 55 mapping to user 7 and
            // identity 56 mapping to 0, plus memberships of users 7 and 9, give {7, 9}, {56} and
            // one e-mail, so 2 + 1 + 1 = 4.
            int totalCount = registered.size();
            totalCount += identityOnly.size();
            totalCount += email.size();
            return totalCount;
        }

        @Override
        public void adjustNoteCount(String notebookGuid, boolean isLinked, boolean increase, int value) {
            // A blank guid changes nothing and takes no lock.
            if (StringUtils.isBlank(notebookGuid)) {
                return;
            }

            try {
                DraftLockManager.getInstance().lock(notebookGuid);
                ContentValues cv = new ContentValues();
                if (!isLinked) {
                    Uri uri = EvernoteContract.Notebooks.CONTENT_URI;
                    Cursor cursor = null;
                    int noteCount;
                    try {
                        cursor = account.getNotesProvider().query(uri, new String[]{"note_count"}, "guid=?",
                                new String[]{notebookGuid}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            noteCount = cursor.getInt(0);
                        } else {
                            // A missing row is counted from 0, but the update that follows then
                            // matches no row and writes nothing.
                            LOG.warn("setNoteCount()::Unable to find note count for PERSONAL notebook:" + notebookGuid, null);
                            noteCount = 0;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // The result is not clamped. Example: note_count 5 decreased by 1 stores 4,
                    // while 0 decreased by 1 stores -1.
                    cv.put("note_count", Integer.valueOf(increase ? noteCount + value : noteCount - value));
                    account.getProviderWriter().update(uri, cv, "guid=?", new String[]{notebookGuid});
                } else {
                    Uri uri = EvernoteContract.LinkedNotebooks.CONTENT_URI;
                    Cursor cursor = null;
                    int noteCount;
                    try {
                        cursor = account.getNotesProvider().query(uri, new String[]{"note_count"}, "notebook_guid=?",
                                new String[]{notebookGuid}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            noteCount = cursor.getInt(0);
                        } else {
                            LOG.warn("setNoteCount()::Unable to find note count for LINKED notebook:" + notebookGuid, null);
                            noteCount = 0;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    cv.put("note_count", Integer.valueOf(increase ? noteCount + value : noteCount - value));
                    account.getProviderWriter().update(uri, cv, "notebook_guid=?", new String[]{notebookGuid});
                }
            } catch (Throwable e) {
                // Failures reach the caller as RuntimeException after the finally releases the
                // lock.
                throw new RuntimeException(e);
            } finally {
                try {
                    DraftLockManager.getInstance().unlock(notebookGuid);
                } catch (Exception e) {
                    LOG.error(e, null);
                }
            }
        }

        @Override
        public int getNotebookShareCount(String nbGuid) {
            // Counts the shared_nb rows of this notebook, leaving out the account's own user id. A
            // null guid, no row or any failure gives 0.
            if (nbGuid == null) {
                return 0;
            }
            Cursor cursor = null;
            try {
                cursor = getWritableDatabase()
                        .rawQuery("SELECT  count(*) FROM user_info uit  INNER JOIN shared_nb snt  ON snt.user_row_id=uit.rowid WHERE snt.notebook_guid=? AND uit.user_id!=?",
                                new String[]{nbGuid, Integer.toString(account.getAccountInfo().getUserId())});
                if (cursor == null || !cursor.moveToFirst()) {
                    return 0;
                }
                return cursor.getInt(0);
            } catch (Exception e) {
                LOG.debug("Failed to get notebook share count", e);
                return 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public void setNotebookOffline(String guid, boolean isLinked, boolean offline) {
            Context context = Evernote.getAppContext();

            ContentValues cv = new ContentValues();
            // A linked notebook goes offline by raising its sync_mode to ALL and back to META; a
            // personal notebook uses its offline flag.
            if (isLinked) {
                cv.put("sync_mode", Integer.valueOf((offline ? NotebookPrivilegeLevel.ALL : NotebookPrivilegeLevel.META).getValue()));
                // Reset downloaded flag as soon as user decide to stop download the notebook,
                // otherwise set it when the download is already complete
                if (!offline) {
                    // Turning offline off always clears downloaded. Turning it on sets downloaded
                    // only when every note and resource is already present; otherwise the flag
                    // keeps its value.
                    cv.put("downloaded", Boolean.FALSE);
                } else if (computeNotebookDownloadProgress(guid, isLinked) >= 1.0F) {
                    cv.put("downloaded", Boolean.TRUE);
                }
                account.getProviderWriter().update(EvernoteContract.LinkedNotebooks.CONTENT_URI, cv, "guid=?",
                        new String[]{guid});
            } else {
                cv.put("offline", Boolean.valueOf(offline));
                if (!offline) {
                    cv.put("downloaded", Boolean.FALSE);
                } else if (computeNotebookDownloadProgress(guid, isLinked) >= 1.0F) {
                    cv.put("downloaded", Boolean.TRUE);
                }
                account.getProviderWriter().update(EvernoteContract.Notebooks.CONTENT_URI, cv, "guid=?",
                        new String[]{guid});
            }
            // Only enabling is tracked. Both directions post NotebookUpdated and start a sync with
            // a reason naming the direction.
            if (offline) {
                AccountUtils.tracker().trackEvent("notebook-downloaded", "note-downloaded_type", "offline_notebook_set");
            }

            SyncService.postSyncEvent(new SyncEvent2.NotebookUpdated(account), true);
            SyncService.startSync(context, null, offline ? "enable_offline_sync" : "disable_offline_sync");
        }

        @Override
        public io.reactivex.Observable<String> getOfflineNotebookGuids(boolean linked, boolean includeBusiness) {
            io.reactivex.Observable stream;
            // Linked notebooks are offline when their sync_mode equals ALL; personal ones when
            // offline equals 1.
            if (linked) {
                ProviderQueries.UriQueryBuilder queryBuilder = (ProviderQueries.UriQueryBuilder) ProviderQueries
                        .forUri(EvernoteContract.LinkedNotebooks.CONTENT_URI)
                        .columns("guid");
                Criteria query = CriteriaFactory.eq("sync_mode", String.valueOf(NotebookPrivilegeLevel.ALL.getValue()));
                // With includeBusiness, a business user sees only offline notebooks of their own
                // business, while a non-business user sees every offline linked notebook.
                if (includeBusiness) {
                    queryBuilder.whereCriteria(account.getAccountInfo().isBusinessUser()
                            ? CriteriaFactory.and(query, CriteriaFactory.eq("business_id",
                            String.valueOf(account.getAccountInfo().getBusinessId())))
                            : query);
                } else {
                    // Without it, rows of the account's business are excluded; rows with a NULL
                    // business_id are kept by the explicit IS NULL test.
                    queryBuilder.where(query.sql() + " AND  (business_id IS NULL OR business_id != "
                            + String.valueOf(account.getAccountInfo().getBusinessId()) + ")")
                            .args(query.args().toArray(new String[0]));
                }
                stream = queryBuilder.executeAsync(account, Converter.STRING);
            } else {
                stream = ProviderQueries.forUri(EvernoteContract.Notebooks.CONTENT_URI)
                        .columns("guid")
                        .whereEquals("offline", "1")
                        .executeAsync(account, Converter.STRING);
            }
            // Errors are logged and replaced by an empty stream, so subscribers see completion
            // instead of failure. The query is subscribed on the io scheduler.
            stream = stream.doOnError(new io.reactivex.functions.Consumer() {
                @Override
                public void accept(Object error) throws Exception {
                    LOG.error("Failed to get offline notebook guids", (Throwable) error);
                }
            }).onErrorResumeNext(io.reactivex.Observable.empty());
            return stream.subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }

        /**
         * Stores nb_order in notebooks or, when linked, in remote_notebooks, both by guid; errors
         * are only logged. The notebook-intent builders below pass the current time, so opening a
         * notebook stamps its order.
         */
        @Override
        public void setNotebookOrder(String guid, boolean linked, long order) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                ContentValues cv = new ContentValues();
                if (!linked) {
                    cv.put("nb_order", Long.valueOf(order));
                    db.update("notebooks", cv, "guid=?", new String[]{guid});
                } else {
                    cv.put("nb_order", Long.valueOf(order));
                    db.update("remote_notebooks", cv, "guid=?", new String[]{guid});
                }
            } catch (Throwable e) {
                LOG.error(e, null);
            }
        }

        /**
         * Delegates to NotebookQueries.loadRecentEditors with the guid and the linked flag.
         */
        @Override
        public Map<Integer, AvatarEntry> getNotebookAvatars(Context context, String guid, boolean isLinked) {
            return notebookStore.loadRecentEditors(guid, isLinked);
        }

        @Override
        public io.reactivex.Maybe<NoteRow> getRemoteNotebook(String guid) {
            // The callable runs only on subscription, on the subscriber's thread; a null row ends
            // the Maybe empty, which RxJava's fromCallable does for a null result.
            Callable result = new Callable() {
                @Override
                public Object call() throws Exception {
                    return ProviderQueries.forTable("remote_notebooks")
                            .where("guid=?")
                            .args(guid)
                            .execute(account)
                            .first(CursorRowConverter.INSTANCE)
                            .orNull();
                }
            };
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.maybe.MaybeFromCallable<>(result));
        }

        /**
         * Maps a linked notebook's guid to its notebook_guid, or null when no row matches. Query
         * exceptions propagate; only an exception while closing the cursor is ignored.
         */
        @Override
        public String getNotebookGuidOf(String linkedNbGuid) {
            Cursor cursor = null;
            try {
                cursor = account.getNotesProvider().query(EvernoteContract.LinkedNotebooks.CONTENT_URI,
                        new String[]{"notebook_guid"}, "guid = ?", new String[]{linkedNbGuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
                return null;
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        // intended
                    }
                }
            }
        }

        /**
         * Matched on notebook_guid, like isWorkspaceAssociationDirty, so the two read and write
         * the same row.
         */
        @Override
        public io.reactivex.Completable setWorkspaceAssociationDirty(String guid, boolean isDirty) {
            ContentWriter writer = ContentWriter.create(account);
            writer.table = "remote_notebooks";
            writer.putBoolean("workspace_association_dirty", isDirty);
            writer.whereClause = "notebook_guid=?";
            writer.whereArgs = new String[]{guid};
            return writer.updateAsync().ignoreElement();
        }

        /**
         * Counts notebooks rows that are not deleted and have a non-NULL shared_notebook_ids; -1
         * when the query fails.
         */
        @Override
        public int countOwnedSharedNotebooks() {
            long count;
            try {
                count = DatabaseUtils.queryNumEntries(getWritableDatabase(), "notebooks",
                        "deleted = ? AND shared_notebook_ids IS NOT NULL", new String[]{String.valueOf(0)});
            } catch (Exception e) {
                LOG.error("Failed to get owned shared notebook count via sql call", null);
                return -1;
            }
            return (int) count;
        }

        protected boolean confirmDeleteNotebook(EvernoteFragmentActivity activity, EvernoteEditText text, String guid,
                EvernoteFragment fragment) {
            // the user has to type the localized "delete" word to confirm
            if (!text.getText().toString().trim().toLowerCase()
                    .equals(activity.getString(R.string.delete).toLowerCase())) {
                return false;
            }
            // From here the method returns true at once and the deletion runs on a new thread. The
            // return value therefore only reflects the typed word, not whether the notebook was
            // actually deleted.
            Tracker.trackEvent("notebook", "delete_notebook", "confirmed_deleted_notebook", 0L);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // the last remaining notebook is never deleted
                    Cursor cursor = null;
                    int count = 0;
                    try {
                        // Counts every notebooks row the provider returns, without a filter.
                        cursor = account.getNotesProvider().query(EvernoteContract.Notebooks.CONTENT_URI,
                                new String[]{"guid"}, null, new String[0], null);
                        if (cursor != null) {
                            count = cursor.getCount();
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (count <= 1) {
                        return;
                    }
                    // Tracked before any deletion step, using the personal notebook name.
                    NotebookAnalytics.trackDeleted("via overflow menu", getNotebookNameOrShareName(guid, false));
                    Cursor notes = null;
                    try {
                        // Each note's shortcuts are removed one at a time; a failure stops this
                        // loop, but the notebook is still marked deleted below.
                        notes = account.getNotesProvider().query(EvernoteContract.Notes.LIST_URI,
                                new String[]{"guid"}, "notebook_guid=?", new String[]{guid}, null);
                        if (notes != null && notes.moveToFirst()) {
                            do {
                                String noteGuid = notes.getString(notes.getColumnIndex("guid"));
                                new com.evernote.util.shortcuts.ShortcutDeletionTask(activity, account, ItemType.NOTE,
                                        noteGuid, null, false, null).doBackgroundWork(false);
                            } while (notes.moveToNext());
                        }
                    } catch (Throwable t) {
                        LOG.error("Exception while deleting notebook's notes' shortcuts: " + t, null);
                    } finally {
                        if (notes != null) {
                            notes.close();
                        }
                    }
                    // After marking the notebook deleted, shortcuts are flagged dirty and two app
                    // broadcasts announce the shortcut change and the local deletion with the
                    // notebook guid.
                    setNotebookDeleted(guid);
                    account.getAccountInfo().setShortcutsDirty(true);
                    Intent intent = new Intent("com.obnevio.action.SHORTCUTS_UPDATED");
                    BroadcastKt.sendAppBroadcast(activity, intent);
                    Intent deletedIntent = new Intent("com.obnevio.action.NOTEBOOK_LOCAL_DELETED");
                    deletedIntent.putExtra("notebook_guid", guid);
                    BroadcastKt.sendAppBroadcast(activity, deletedIntent);
                    // Checked before posting and again on the UI thread, since the fragment can
                    // detach in between.
                    if (fragment.isAttachedToActivity()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (fragment.isAttachedToActivity()) {
                                    ToastUtils.show(R.string.delete_done, 0, 0);
                                }
                            }
                        });
                    }
                }
            }).start();
            return true;
        }

        @Override
        public boolean hasStackNotebooks(String stackName, boolean forBusiness) {
            // For business, remote notebooks of the account's business with this stack count.
            // Otherwise remote notebooks of any other business, or with none, count first, then
            // personal notebooks.
            if (forBusiness) {
                return ProviderQueries.forTable("remote_notebooks")
                        .where("business_id=? AND stack=?")
                        .args(String.valueOf(account.getAccountInfo().getBusinessId()), stackName)
                        .execute(account).count() > 0;
            }

            // IS NOT also matches rows whose business_id is NULL, which != would skip.
            boolean hasLinkedNb = ProviderQueries.forTable("remote_notebooks")
                    .where("business_id IS NOT ? AND stack=?")
                    .args(String.valueOf(account.getAccountInfo().getBusinessId()), stackName)
                    .execute(account).count() > 0;
            if (hasLinkedNb) {
                return true;
            }
            return ProviderQueries.forTable("notebooks")
                    .whereEquals("stack", stackName)
                    .execute(account).count() > 0;
        }

        /**
         * Same as checkNotebookNameExists with allowSingleMatch false, so one matching notebook is
         * already a clash.
         */
        @Override
        public boolean notebookNameExists(String name, boolean includeShareNames, boolean linked) {
            return checkNotebookNameExists(name, includeShareNames, linked, false);
        }

        /**
         * Delegates to NotebookQueries.getStackNotebooks, which takes the name as a stack name.
         */
        @Override
        @NonNull
        public NotebookQueries.NotebookQueryResult getNotebookListItemByName(int type, String name,
                String sortOrder) throws Exception {
            return notebookStore.getStackNotebooks(type, name, sortOrder);
        }

        /**
         * True when a remote_notebooks row with this guid yields a notebook_guid value; no row
         * gives false.
         */
        @Override
        public boolean isNotebookLinkedToBusiness(String nbGuid) {
            return ProviderQueries.forTable("remote_notebooks")
                    .columns("notebook_guid")
                    .whereEquals("guid", nbGuid)
                    .execute(account)
                    .first(Converter.STRING)
                    .isPresent();
        }

        @Override
        public void syncNoteCount(String notebookGuid, boolean isLinked, boolean wasNotebookShared,
                boolean isNotebookShared) {
            // Only a change in shared state moves the count: unshared to shared adds 1, shared to
            // unshared subtracts 1, and no change leaves it alone.
            if (notebookGuid == null) {
                return;
            }
            if (!wasNotebookShared && isNotebookShared) {
                adjustNoteCount(notebookGuid, isLinked, true, 1);
            } else if (wasNotebookShared && !isNotebookShared) {
                adjustNoteCount(notebookGuid, isLinked, false, 1);
            }
        }

        @Override
        public boolean checkNotebookNameExists(String name, boolean includeShareNames, boolean linked,
                boolean allowSingleMatch) {
            // For linked, only share names are checked, with business notebooks included because
            // linked is passed as includeBusiness.
            if (linked) {
                return hasNotebookWithName(name, allowSingleMatch, true, linked);
            }
            boolean nameExists = hasNotebookWithName(name, allowSingleMatch, false, false);
            // For personal notebooks, names are checked first; share names of notebooks without a
            // business id are checked only when no name matched and includeShareNames is set.
            // Example: personal "Plans" free but a non-business shared notebook named "plans"
            // gives true.
            return !nameExists && includeShareNames ? hasNotebookWithName(name, allowSingleMatch, true, linked) : nameExists;
        }

        /**
         * Counts remote notebooks whose notebook_guid has no workspaces_to_notebook row; -1 when
         * the query yields no row.
         */
        @Override
        public int countWorkspaceLessNotebooks() {
            return ProviderQueries.forUri(EvernoteContract.LinkedNotebooks.CONTENT_URI)
                    .columns("count(*)")
                    .where("NOT EXISTS (SELECT 1 FROM workspaces_to_notebook WHERE notebook_guid = remote_notebooks.notebook_guid ) ")
                    .execute(account)
                    .first(Converter.INTEGER)
                    .orElse(-1);
        }

        @Override
        public io.reactivex.Single<Integer> getNotebookShareCountCached(final String guid, final boolean isLinked) {
            // isLinked is not part of the key, so the first caller's flag decides the cached count
            // for this guid.
            String cacheKey = "notebook_shares_" + guid;
            // The get and put share one synchronized block, so two callers cannot both miss and
            // build separate Singles for one key.
            synchronized (shareCountCache) {
                io.reactivex.Single result = shareCountCache.get(cacheKey);
                if (result == null) {
                    Callable computation = new Callable() {
                        @Override
                        public Object call() throws Exception {
                            return countNotebookShareRecipients(guid, isLinked);
                        }
                    };
                    // cache() makes the first subscriber trigger countNotebookShareRecipients and
                    // replays that result, or its error, to every later subscriber.
                    result = io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleFromCallable<>(computation)).cache();
                    shareCountCache.put(cacheKey, result);
                }
                return result;
            }
        }

        @Override
        @NonNull
        public NotebookRestrictions getNotebookPermissions(String notebookGuid) {
            // An empty guid, a missing remote_notebooks row or a failed query leaves the default
            // restrictions.
            NotebookRestrictions nb = com.evernote.data.restrictions.NotebookRestrictionsUtil.defaultRestrictions();
            if (TextUtils.isEmpty(notebookGuid)) {
                return nb;
            }
            Cursor cursor = null;
            try {
                cursor = account.getDatabase().getWritableDatabase()
                        .query("remote_notebooks", new String[]{"permissions"}, "guid=?", new String[]{notebookGuid},
                                null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    nb = com.evernote.data.restrictions.NotebookRestrictionsUtil.fromInt(cursor.getInt(0));
                }
            } catch (Exception e) {
                LOG.error("Exception while getting notebook permissions", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return nb;
        }

        /**
         * Marks the specified notebook as deleted and, if it is the default notebook, picks another
         * non-deleted, non cooperation space notebook as the default. Starts a sync when the notebook was found.
         *
         * @param guid The guid of the notebook to delete
         */
        public void setNotebookDeleted(String guid) {
            Cursor cursor = null;
            try {
                ContentValues cv = new ContentValues();
                Boolean flag = Boolean.TRUE;
                cv.put("deleted", flag);
                cv.put("dirty", flag);
                // Clearing stack keeps the deleted row out of hasStackNotebooks, which matches
                // personal notebooks by stack alone.
                cv.put("stack", (String) null);
                int count = getWritableDatabase().update("notebooks", cv, "guid=?", new String[]{guid});

                String defaultNotebookGuid = account.getAccountInfo().getDefaultNotebookGuid();
                if (guid.equals(defaultNotebookGuid)) {
                    // The replacement is the lowest-usn notebook among the other non-deleted,
                    // non-cooperation-space ones; if none exists, the default is left pointing at
                    // the deleted notebook.
                    cursor = getWritableDatabase().query("notebooks", new String[]{"guid"},
                            "deleted= 0 AND guid != ? AND is_cooperation_space=?",
                            new String[]{guid, String.valueOf(0)}, null, null, "usn ASC");
                    if (cursor != null && cursor.moveToFirst()) {
                        String newDefaultGuid = cursor.getString(cursor.getColumnIndex("guid"));
                        // Only the service-side default is changed here; the locally chosen
                        // default is not touched.
                        account.getAccountInfo().setDefaultNotebook(newDefaultGuid);
                    }
                }
                if (count > 0) {
                    SyncService.startSync(Evernote.getAppContext(), null,
                            "notebook set to deleted," + NotebookCursorAdapter.class.getName());
                } else {
                    LOG.error("Notebook selected to be deleted could not be found", null);
                }
            } catch (Throwable t) {
                LOG.error("Exception while setting notebook as deleted: " + t, null);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public io.reactivex.Observable<Account2> getAccountsForNotebook(final String notebookGuid) {
            // The account list is moved to the io scheduler before scoring, since scoring queries
            // each account's database.
            return io.reactivex.Observable.fromIterable(AccountUtils.accountManager().getAccounts()).observeOn(io.reactivex.schedulers.Schedulers.io())
                    .compose(RxFilters.byScore(new ScoreFunction() {
                        @Override
                        public int apply(Object value) throws Exception {
                            Account2 candidate = (Account2) value;
                            NotebookUtil candidateUtil = candidate.getNotebookUtil();
                            boolean businessUser = candidate.getAccountInfo().isBusinessUser();
                            // A usable business account scores -1 when its remote_notebooks has no
                            // positive business id for this notebook_guid, and 1 otherwise.
                            if (businessUser && candidate.isUsable()) {
                                if (candidateUtil.getBusinessId(notebookGuid) <= 0) {
                                    return -1;
                                }
                            } else {
                                // Any other account scores 2 when it owns a personal notebook with
                                // this guid.
                                if (candidateUtil.hasNotebookDependents(notebookGuid, false)) {
                                    return 2;
                                }
                                // It scores -1 when it is unusable, is a business user or has no
                                // positive business id for the notebook, and also has no
                                // remote_notebooks row with that notebook_guid; otherwise 1.
                                if ((!candidate.isUsable() || candidate.getAccountInfo().isBusinessUser()
                                        || candidateUtil.getBusinessId(notebookGuid) <= 0) && !candidateUtil.hasNotebookDependents(notebookGuid, true)) {
                                    return -1;
                                }
                            }
                            return 1;
                        }
                    }));
        }

        @Override
        public int getNotebookLinkedUpdateCount(@NonNull String notebookGuid) {
            // Returns -1 when no remote_notebooks row has this notebook_guid.
            return ProviderQueries.forTable("remote_notebooks")
                    .columns("linked_update_count")
                    .where("notebook_guid=?")
                    .args(notebookGuid)
                    .execute(account)
                    .first(Converter.INTEGER)
                    .orElse(-1);
        }

        @Override
        public Map<String, Integer> getNotebookShareCounts() {
            // Maps each notebook_guid to its number of shares, leaving out the account's own user
            // id. Notebooks without such shares are absent from the map, and a failure gives
            // whatever was read before it, usually an empty map.
            Cursor cur = null;
            HashMap<String, Integer> result = new HashMap<>();
            try {
                cur = getWritableDatabase()
                        .rawQuery("SELECT  count(*),notebook_guid FROM user_info uit  INNER JOIN shared_nb snt  ON snt.user_row_id=uit.rowid WHERE uit.user_id!=? GROUP BY snt.notebook_guid",
                                new String[]{Integer.toString(account.getAccountInfo().getUserId())});
                if (cur != null && cur.moveToFirst()) {
                    do {
                        result.put(cur.getString(1), cur.getInt(0));
                    } while (cur.moveToNext());
                }
            } catch (Exception e) {
                LOG.debug("Failed to get all notebook share count", e);
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return result;
        }

        /**
         * Returns -1 when no row has this guid, from remote_notebooks when linked and notebooks
         * otherwise.
         */
        @Override
        public int getNotebookUsn(String guid, boolean isLinked) {
            ProviderQueries.TableQueryBuilder query = new ProviderQueries.TableQueryBuilder();
            if (isLinked) {
                query.from("remote_notebooks").columns("usn").whereEquals("guid", guid);
            } else {
                query.from("notebooks").columns("usn").whereEquals("guid", guid);
            }
            return query.execute(account).first(Converter.INTEGER).orElse(-1);
        }

        /**
         * Emits only the first workspace_guid for this notebook_guid, or completes empty.
         */
        @Override
        public io.reactivex.Maybe<String> getWorkspaceGuids(String notebookGuid) {
            return ProviderQueries.forTable("workspaces_to_notebook")
                    .columns("workspace_guid")
                    .where("notebook_guid=?")
                    .args(notebookGuid)
                    .executeAsync(account, Converter.STRING)
                    .firstElement();
        }

        /*
         * Should not be called from the UI thread.
         */
        @Override
        @WorkerThread
        public Intent getViewNotebookIntent(String guid, boolean isLinked) throws Exception {
            // The check sits before the try, so calling from the main thread throws at once
            // instead of being swallowed into null below.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new RuntimeException("Cannot call from UI Thread");
            }

            try {
                // A personal notebook wins: a notebooks row with this guid ends the search with a
                // personal intent.
                Cursor cursor = getWritableDatabase().query("notebooks", new String[]{"name"}, "guid=?",
                        new String[]{guid}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            LOG.debug("found personal notebook matching: " + guid, null);
                            return createPersonalNotebookIntent(guid, cursor.getString(0));
                        }
                        LOG.debug("looks like note isn't personal", null);
                    } finally {
                        cursor.close();
                    }
                }

                Uri uri = EvernoteContract.LinkedNotebooks.CONTENT_URI;
                // Otherwise the guid may be either a linked notebook's guid or its notebook_guid;
                // the first matching row is used.
                Cursor linkedCursor = account.getNotesProvider().query(uri,
                        new String[]{"share_name", "permissions", "business_id", "published_to_business", "sync_mode",
                                "guid", "notebook_guid"}, "notebook_guid=? OR guid=?", new String[]{guid, guid}, null);
                if (linkedCursor != null) {
                    try {
                        if (linkedCursor.moveToFirst()) {
                            // The SecurityException is caught by the handler at the end of this
                            // method, so a revoked notebook yields null.
                            if (linkedCursor.getInt(4) == NotebookPrivilegeLevel.REVOKED.getValue()) {
                                throw new SecurityException("Access Revoked");
                            }
                            // Opening a linked notebook whose sync_mode is NONE raises it to META
                            // and starts a sync.
                            if (isLinked && linkedCursor.getInt(4) == NotebookPrivilegeLevel.NONE.getValue()) {
                                ContentValues cv = new ContentValues();
                                cv.put("sync_mode", Integer.valueOf(NotebookPrivilegeLevel.META.getValue()));
                                account.getProviderWriter().update(uri, cv, "notebook_guid=?", new String[]{guid});
                                SyncService.startSync(Evernote.getAppContext(), null, "linked nb sync,getViewNotebookIntent");
                            }
                            int businessId = linkedCursor.getInt(2);
                            int permissions = linkedCursor.getInt(1);
                            // A row of the user's own business becomes a business intent that also
                            // carries the notebook_guid as ORIGINAL_NOTEBOOK_GUID; any other row
                            // becomes a plain linked intent. Both use the row's guid as the key.
                            if (account.getAccountInfo().isUserBusinessId(businessId)) {
                                LOG.debug("found business notebook matching: " + guid, null);
                                Intent intent = createBusinessNotebookIntent(linkedCursor.getString(5),
                                        linkedCursor.getString(0), permissions, linkedCursor.getInt(3) == 1);
                                // add the original shortcut id
                                intent.putExtra("ORIGINAL_NOTEBOOK_GUID", linkedCursor.getString(6));
                                return intent;
                            }
                            LOG.debug("found linked notebook matching: " + guid, null);
                            return createLinkedNotebookIntent(linkedCursor.getString(5), linkedCursor.getString(0), permissions);
                        }
                    } finally {
                        linkedCursor.close();
                    }
                }
                return null;
            } catch (Exception e) {
                LOG.error("Error getting shard for note", e);
                return null;
            }
        }

        @Override
        public void updateAllNotebooksUnlocked(@Nullable kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> callback) {
            try {
                // Every locked notebook becomes unlocked and dirty in one update, so the next sync
                // sends the change.
                ContentWriter writer = ContentWriter.create(account);
                writer.table = "notebooks";
                writer.putInt("locked", LockState.UN_LOCKED.getValue());
                writer.putBoolean("dirty", true);
                writer.whereClause = "locked=?";
                writer.whereArgs = new String[]{"" + LockState.LOCKED.getValue()};
                writer.updateAsync().subscribe(updatedRows -> {
                    // The callback reports TRUE even when no row was locked; a sync starts only
                    // when at least one row changed.
                    if (callback != null) {
                        callback.invoke(Boolean.TRUE);
                    }
                    if (updatedRows instanceof Integer && ((Integer) updatedRows).intValue() > 0) {
                        SyncService.startSync(Evernote.getAppContext(),
                                new SyncService.SyncOptions(account, false, SyncService.SyncOptionSource.BY_APP_IMP, false),
                                "update All NoteBook NoLocked ");
                    }
                }, new UpdateAllNotebooksErrorHandler(callback));
            } catch (Exception e) {
                // Only failures while setting up the update land here and report FALSE; errors of
                // the update itself go to UpdateAllNotebooksErrorHandler.
                LOG.error("Error updateAllNoteBookNoLocked ", e);
                if (callback != null) {
                    callback.invoke(Boolean.FALSE);
                }
            }
        }

        @Override
        public io.reactivex.Observable<NoteRow> getBusinessNotebooks() {
            // A business id of 0 yields an empty stream without a query.
            if (account.getAccountInfo().getBusinessId() == 0) {
                return io.reactivex.Observable.empty();
            }
            return ProviderQueries.forTable("remote_notebooks")
                    .where("business_id=?")
                    .args(String.valueOf(account.getAccountInfo().getBusinessId()))
                    .executeAsync(account, CursorRowConverter.INSTANCE);
        }

        @Override
        public io.reactivex.Observable<NoteRow> getDuplicateRemoteNotebooks(String guid) {
            // Each remote row with this notebook_guid is emitted first, followed by its
            // duplicate_remote_notebooks rows with the same notebook_guid but another guid.
            // flatMap runs the inner streams concurrently, so rows of different outer rows can
            // interleave.
            return ProviderQueries.forTable("remote_notebooks")
                    .whereEquals("notebook_guid", guid)
                    .executeAsync(account, CursorRowConverter.INSTANCE)
                    .flatMap(new Function() {
                        @Override
                        public Object apply(Object value) throws Exception {
                            NoteRow row = (NoteRow) value;
                            return ProviderQueries.forTable("duplicate_remote_notebooks")
                                    .where("notebook_guid=? AND guid!=?")
                                    .args(guid, row.getGuid())
                                    .executeAsync(account, new SharedNotebookConverter())
                                    .startWith(row);
                        }
                    }, false, Integer.MAX_VALUE);
        }

        @Override
        public boolean renameNotebookGuid(String oldGuid, String newGuid) throws IOException {
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("notebook_guid", newGuid);
            // Order of rewrites: remote_notebooks and linked_notes by notebook_guid, then notebook
            // shortcuts and shortcuts' linked_notebook_guid, then workspace associations.
            db.update("remote_notebooks", cv, "notebook_guid=?", new String[]{oldGuid});
            cv.clear();
            cv.put("notebook_guid", newGuid);
            db.update("linked_notes", cv, "notebook_guid=?", new String[]{oldGuid});
            cv.clear();
            cv.put("identifier", newGuid);
            ContentResolverWrapper writer = account.getProviderWriter();
            Uri shortcutsUri = EvernoteContract.Shortcuts.CONTENT_URI;
            int notebookShortcuts = writer.update(shortcutsUri, cv, "shortcut_type=? AND identifier=?",
                    new String[]{ItemType.NOTEBOOK.getValue(), oldGuid});
            cv.clear();
            cv.put("linked_notebook_guid", newGuid);
            // shortcutModified sums both shortcut updates; any change flags shortcuts dirty and
            // becomes the return value.
            int shortcutModified = notebookShortcuts + account.getProviderWriter().update(shortcutsUri, cv,
                    "linked_notebook_guid=?", new String[]{oldGuid});
            // Goes through account.getNotebookUtil() and blocks until the workspace rows are
            // rewritten.
            account.getNotebookUtil().replaceNotebookGuid(oldGuid, newGuid).blockingAwait();
            if (shortcutModified > 0) {
                LOG.debug("shortcuts modified due to business notebook...", null);
                account.getAccountInfo().setShortcutsDirty(true);
            }
            // record the guid mapping from the old guid to the new one
            cv.clear();
            cv.put("new_guid", newGuid);
            cv.put("old_guid", oldGuid);
            cv.put("usn", Integer.valueOf(0));
            // The guid_updates row starts with usn 0.
            db.insert("guid_updates", null, cv);
            return shortcutModified > 0;
        }

        @Override
        public io.reactivex.Completable updateWorkspaceAssociation(String linkedNbGuid, String workspaceGuid, boolean markDirty) {
            try {
                SQLiteDatabase db = account.getDatabase().getWritableDatabase();
                io.reactivex.functions.Action transaction = new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // linkedNbGuid is a notebook_guid value: it is matched in
                        // workspaces_to_notebook and mapped to the linked guid for marking dirty.
                        // The whole step runs inside one transaction on the database's scheduler.
                        db.beginTransaction();
                        try {
                            boolean entryPresent = ProviderQueries.forTable("workspaces_to_notebook")
                                    .where("notebook_guid=?")
                                    .args(linkedNbGuid)
                                    .execute(account)
                                    .count() > 0;

                            ContentWriter writer = ContentWriter.create(account);
                            writer.table = "workspaces_to_notebook";
                            writer.whereClause = "notebook_guid=?";
                            writer.whereArgs = new String[]{linkedNbGuid};
                            writer.putString("notebook_guid", linkedNbGuid);
                            writer.putString("workspace_guid", workspaceGuid);
                            // An empty workspace guid deletes an existing association and does
                            // nothing when none exists; a non-empty one updates the row or inserts
                            // a new one.
                            if (TextUtils.isEmpty(workspaceGuid)) {
                                if (entryPresent) {
                                    LOG.debug("workspaceGuid is empty for " + linkedNbGuid + ", deleting association", null);
                                    writer.delete();
                                }
                            } else if (entryPresent) {
                                LOG.debug("updating workspace association of " + linkedNbGuid + " to " + workspaceGuid, null);
                                writer.update();
                            } else {
                                LOG.debug("adding workspace association of " + linkedNbGuid + " to " + workspaceGuid, null);
                                try {
                                    // An insert failure is only logged, so the transaction still
                                    // commits the dirty marks below.
                                    writer.insert();
                                } catch (Exception e) {
                                    ContentWriter.LOG.error("Failed to insert", e);
                                }
                            }
                            // markDirty flags both the linked notebook row and its workspace
                            // association, the latter waited on inside the transaction.
                            if (markDirty) {
                                markNotebookDirty(getLinkedNotebookGuid(linkedNbGuid), true);
                                setWorkspaceAssociationDirty(linkedNbGuid, true).blockingAwait();
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                };
                return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.completable.CompletableFromAction(transaction))
                        .subscribeOn(DatabaseSchedulers.forDatabase(db));
            } catch (IOException e) {
                LOG.error("Failed to open database in updateWorkspaceAssociation", e);
                // A database that cannot be opened yields a failing Completable instead of a
                // thrown exception.
                return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.completable.CompletableError(e));
            }
        }

        @Override
        public int getLinkedNotebookCount() {
            return ProviderQueries.forTable("remote_notebooks")
                    .columns("count(*)")
                    .execute(account)
                    .first(Converter.INTEGER)
                    .orElse(-1);
        }

        @Override
        public int getBusinessNotebookCount() {
            // A business id of 0 means the account has no business: it has no business notebooks.
            if (account.getAccountInfo().getBusinessId() == 0) {
                return 0;
            }
            return ProviderQueries.forTable("remote_notebooks")
                    .columns("count(*)")
                    .where("business_id=?")
                    .args(String.valueOf(account.getAccountInfo().getBusinessId()))
                    .execute(account)
                    .first(Converter.INTEGER)
                    .orElse(-1);
        }

        /**
         * Counts notebooks that are neither deleted nor cooperation spaces; a failed query, or an
         * exception swallowed here, gives -1.
         */
        @Override
        public int countActiveNotebooks() {
            int count = -1;
            try {
                count = ProviderQueries.forTable("notebooks")
                        .columns("count(*)")
                        .whereCriteria(CriteriaFactory.and(
                                CriteriaFactory.eq("deleted", Integer.toString(0)),
                                CriteriaFactory.eq("is_cooperation_space", Integer.toString(0))))
                        .execute(account)
                        .first(Converter.INTEGER)
                        .orElse(-1);
            } catch (Exception e) {
            }
            return count;
        }

        @Override
        @NonNull
        public NameCheckResult validateNotebookName(String notebookName, boolean isLinked) {
            NameCheckResult result = new NameCheckResult();

            // Checks run in order and the first failure wins, with nothing inserted.
            if (TextUtils.isEmpty(notebookName)) {
                result.error = NameCheckResult.NameError.NAME_EMPTY;
                return result;
            }

            if (notebookName.length() > 100) {
                result.error = NameCheckResult.NameError.NAME_LONG;
                return result;
            }

            // The first and last characters may be neither control characters nor any separator,
            // and the inner characters (at most 98) may be spaces but no control, line or
            // paragraph separators. Example: "My Work" passes, while " Work", "Work " and "A\tB"
            // fail.
            if (!Pattern.matches("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$", notebookName)) {
                result.error = NameCheckResult.NameError.NAME_INVALID;
                return result;
            }

            // A taken name is an error only for personal notebooks; a linked notebook is created
            // even when its name exists.
            if (checkNotebookNameExists(notebookName, true, isLinked, false) && !isLinked) {
                result.error = NameCheckResult.NameError.NAME_EXISTS;
                return result;
            }

            Uri uri;
            ContentValues cv;
            String guid;
            if (isLinked) {
                // The service helper builds the row values, including a new guid, which becomes
                // result.guid before the row is inserted.
                cv = EvernoteService.createLinkedNotebookValues(notebookName, null, account, false);
                guid = cv.getAsString("guid");
                uri = EvernoteContract.LinkedNotebooks.CONTENT_URI;
            } else {
                cv = EvernoteService.createNotebookValues(notebookName, null, false);
                guid = cv.getAsString("guid");
                uri = EvernoteContract.Notebooks.CONTENT_URI;
            }
            result.guid = guid;

            account.getProviderWriter().insert(uri, cv);
            // After the insert a background count update is requested and the result carries a
            // notebook-renamed broadcast for the new guid and name.
            Evernote.updateCountsInBackground(account, true, false, false, false, false, false);
            // intent with notebook guid and new name
            result.intent = new Intent("com.obnevio.action.NOTEBOOK_RENAMED")
                    .putExtra("notebook_guid", guid)
                    .putExtra("notebook_new_name", notebookName);
            AccountUtils.accountManager().putAccountExtra(result.intent, account);
            return result;
        }

        @Override
        public io.reactivex.Maybe<NoteRow> getRemoteNotebooksByNotebookGuid(String notebookGuid) {
            // Emits the first remote row with this notebook_guid, or completes empty.
            return ProviderQueries.forTable("remote_notebooks")
                    .where("notebook_guid=?")
                    .args(notebookGuid)
                    .executeAsync(account, CursorRowConverter.INSTANCE)
                    .firstElement();
        }

        @Override
        @NonNull
        public NameCheckResult validateAndFixNotebookName(String notebookName, boolean isLinked) {
            NameCheckResult result = validateNotebookName(notebookName, isLinked);
            NameCheckResult.NameError error = result.error;
            // On an error the name is repaired by makeUniqueNotebookName and validated again. The
            // second result is returned as is, so it can still carry an error. Example: "" becomes
            // the untitled name, or that name with (1) when it is taken, and is then inserted.
            return error != null
                    ? validateNotebookName(makeUniqueNotebookName(notebookName, error, isLinked), isLinked)
                    : result;
        }

        @Override
        public NotebookBusinessInfo getNotebookBusinessInfo(String notebookGuid) {
            Cursor c = null;
            try {
                // Returns null when no remote_notebooks row has this guid or anything fails,
                // including the restrictions wait below.
                c = getWritableDatabase().query("remote_notebooks", new String[]{"business_id"}, "guid=?",
                        new String[]{notebookGuid}, null, null, null);
                if (c != null && c.moveToFirst()) {
                    NotebookBusinessInfo info = new NotebookBusinessInfo();
                    int businessId = c.getInt(0);
                    if (businessId != 0 && businessId == account.getAccountInfo().getBusinessId()) {
                        info.businessMember = true;
                    }
                    info.permissions = NotePermissionHelper.getNotebookRestrictions(account, notebookGuid).blockingGet();
                    return info;
                }
                return null;
            } catch (Throwable t) {
                LOG.error(t, null);
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        @Override
        public boolean hasNoteInNotebook(String noteGuid, String notebookGuid, boolean checkSharedNotebooks) {
            Cursor cursor = null;
            try {
                // Only active notes count: notes for a personal notebook, linked_notes for a
                // shared one, both matched on guid and notebook_guid.
                if (!checkSharedNotebooks) {
                    // personal notebook
                    cursor = getWritableDatabase().query("notes", new String[]{"updated"},
                            "guid =? AND notebook_guid =? AND is_active=?",
                            new String[]{noteGuid, notebookGuid, String.valueOf(1)}, null, null, null);
                } else {
                    // shared notebook
                    cursor = getWritableDatabase().query("linked_notes", new String[]{"updated"},
                            "guid=? AND notebook_guid=? AND is_active=?",
                            new String[]{noteGuid, notebookGuid, String.valueOf(1)}, null, null, null);
                }
                return cursor != null && cursor.moveToFirst();
            } catch (Throwable e) {
                LOG.error(e, null);
                throw new RuntimeException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public io.reactivex.Observable<String> getNotebookStackName(String notebookGuid, boolean isLinkedNotebook) {
            // Emits the stack value of each row with this guid, from remote_notebooks when linked
            // and notebooks otherwise.
            ProviderQueries.TableQueryBuilder queryBuilder = new ProviderQueries.TableQueryBuilder();
            if (isLinkedNotebook) {
                queryBuilder.from("remote_notebooks").columns("stack").where("guid=?");
            } else {
                queryBuilder.from("notebooks").columns("stack").where("guid=?");
            }
            queryBuilder.args(notebookGuid);
            return queryBuilder.executeAsync(account, Converter.STRING);
        }

        @Override
        public List<String> getLockedNotebookGuids() {
            // Guids of every personal notebook whose locked column equals LOCKED; a failure
            // returns what was read so far.
            ArrayList<String> nbGuids = new ArrayList<>();
            Cursor cur = null;
            try {
                cur = account.getDatabase().getReadableDatabase().rawQuery("SELECT guid from notebooks WHERE locked =? ",
                        new String[]{String.valueOf(LockState.LOCKED.getValue())});
                if (cur != null && cur.moveToFirst()) {
                    do {
                        nbGuids.add(cur.getString(0));
                    } while (cur.moveToNext());
                }
            } catch (Exception e) {
                LOG.error("Error getPrivacyLockNoteBook", e);
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return nbGuids;
        }

        @Override
        @NonNull
        public String normalizeNotebookName(String nbName) {
            // Null or empty names come back as they are.
            if (TextUtils.isEmpty(nbName)) {
                return nbName;
            }
            // replace line breaks with spaces and trim
            return (!TextUtils.isEmpty(nbName) ? nbName.replace("\n", " ").replace("\r", " ") : nbName).trim();
        }

        @Override
        public void updatePrivateLockStatus(String notebookGuid, LockState targetStatus,
                @Nullable kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> callback) {
            // An empty guid or a null target state does nothing, and the callback is not invoked.
            if (!TextUtils.isEmpty(notebookGuid) && targetStatus != null) {
                try {
                    ContentWriter writer = ContentWriter.create(account);
                    writer.table = "notebooks";
                    writer.putInt("locked", targetStatus.getValue());
                    // The row is marked dirty with the new state, so the next sync sends it; a
                    // sync starts only when a row changed.
                    writer.putBoolean("dirty", true);
                    writer.whereClause = "guid=?";
                    writer.whereArgs = new String[]{notebookGuid};
                    writer.updateAsync().subscribe(updatedRows -> {
                        if (callback != null) {
                            callback.invoke(Boolean.TRUE);
                        }
                        if (updatedRows instanceof Integer && ((Integer) updatedRows).intValue() > 0) {
                            SyncService.startSync(Evernote.getAppContext(),
                                    new SyncService.SyncOptions(account, false, SyncService.SyncOptionSource.BY_APP_IMP, false),
                                    "update Private Lock Status For NoteBook ");
                        }
                    }, new PrivateLockErrorHandler(notebookGuid, callback));
                } catch (Exception e) {
                    // Only failures while setting up the update land here and report FALSE; errors
                    // of the update itself go to PrivateLockErrorHandler.
                    LOG.error("Error updatePrivateLockStatusForNoteBook notebookGuid=" + notebookGuid + " ", e);
                    if (callback != null) {
                        callback.invoke(Boolean.FALSE);
                    }
                }
            }
        }

        @Override
        public boolean isNotebookShared(String notebookGuid) {
            if (notebookGuid == null) {
                return false;
            }
            Cursor cursor = null;
            try {
                // True for a personal notebook with non-empty share ids, or for any remote
                // notebook whose guid or notebook_guid matches. A null guid or a failed query
                // gives false.
                cursor = account.getDatabase().getReadableDatabase().rawQuery(
                        "SELECT 1 FROM notebooks WHERE guid=? AND shared_notebook_ids IS NOT NULL AND shared_notebook_ids!=''"
                                + " UNION SELECT 1 FROM remote_notebooks WHERE guid=? OR notebook_guid=?",
                        new String[]{notebookGuid, notebookGuid, notebookGuid});
                return cursor != null && cursor.moveToFirst();
            } catch (Exception e) {
                LOG.error("isNotebookShared - could not read the notebook's shares", e);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public boolean isNotebookShareable(String notebookGuid) {
            // Any personal notebook with a row counts as shareable; only notebooks without a
            // notebooks row are judged by their restrictions.
            DirtyNotebook dirtyNotebook = getNotebookDirtyInfo(notebookGuid);
            if (dirtyNotebook != null) {
                return true;
            }
            NotebookRestrictions restrictions = NotePermissionHelper.getNotebookRestrictions(account, notebookGuid).blockingGet();
            // Not shareable when either sharing notes or creating shared notebooks is forbidden;
            // the restrictions are waited on in place.
            return !(restrictions.isNoShareNotes() || restrictions.isNoCreateSharedNotebooks());
        }

        @Override
        public int getNotebookCount(boolean skipDeleted) throws Exception {
            // Delegates to NotebookQueries.countNotebooks.
            return notebookStore.countNotebooks(skipDeleted);
        }

        @Override
        public int addNotebookSize(String notebookGuid, long sizeDelta) {
            // A blank guid returns 0 without taking the lock.
            if (StringUtils.isBlank(notebookGuid)) {
                return 0;
            }
            try {
                DraftLockManager.getInstance().lock(notebookGuid);
                Uri uri = EvernoteContract.Notebooks.CONTENT_URI;
                long size = ProviderQueries.forUri(uri)
                        .columns("size")
                        .whereEquals("guid", notebookGuid)
                        .execute(account)
                        .first(Converter.LONG)
                        .orElse(-1L);
                // -1 marks a notebook without a row; nothing is written and 0 is returned.
                if (size == -1L) {
                    LOG.error("Failed to fetch notebook size", null);
                    return 0;
                }
                ContentValues cv = new ContentValues();
                // Example: size 2048 with delta -512 stores 1536. The return value is the number
                // of rows updated.
                cv.put("size", Long.valueOf(size + sizeDelta));
                return account.getProviderWriter().update(uri, cv, "guid=?", new String[]{notebookGuid});
            } finally {
                try {
                    DraftLockManager.getInstance().unlock(notebookGuid);
                } catch (Exception e) {
                    LOG.error(e, null);
                }
            }
        }

        @Override
        public void releaseNotebookResult(NotebookQueries.NotebookQueryResult result, String tag) {
            // Closes the result's cursor; the result object itself is left as it is.
            Cursor cursor = result.cursor;
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable e) {
                    LOG.error("Closing cursor. Exception thrown from caller = " + tag, e);
                }
            }
        }

        @Override
        public Dialog createDeleteNotebookDialog(String guid, String name, EvernoteFragment fragment,
                EvernoteFragmentActivity activity) {
            // The confirm word appears in the message wrapped in a font tag of the theme colour,
            // and the same word is the input hint.
            int color = activity.getResources().getColor(R.color.v6_green);
            View view = activity.getLayoutInflater().inflate(R.layout.delete_notebook_dialog_message, null);
            TextView messageView = (TextView) view.findViewById(R.id.dialog_msg_delete_confirm);
            EvernoteEditText confirmText = (EvernoteEditText) view.findViewById(R.id.delete_confirm_edit_text);
            RelativeLayout errorMessage = (RelativeLayout) view.findViewById(R.id.confirm_error_message);
            String message = String.format(activity.getString(R.string.delete_notebook_dialog_msg_confirm),
                    new StringBuilder("<font color=\"").append(color).append("\">")
                            .append(activity.getString(R.string.delete)).append("</font>").toString());
            messageView.setText(new SpannableString(Html.fromHtml(message)));
            confirmText.setHint(" " + activity.getString(R.string.delete));
            try {
                // The keyboard opens 200 ms later; a failure here is only logged.
                KeyboardUtils.showKeyboardDelayed(confirmText, 200);
            } catch (Exception e) {
                LOG.debug("Couldn't set keyboard focus on delete notebook dialog", null);
            }
            AlertDialog.Builder builder = new ENAlertDialogBuilder(activity)
                    .setTitle(String.format(activity.getString(R.string.delete_notebook_dialog_title), name));
            builder.setView(view);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Dismissal also removes the activity's managed dialog with id 99.
                    activity.removeDialog(99);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // A wrong word leaves the field marked with the error background, shows the
                    // error message and resets the text colour.
                    if (confirmDeleteNotebook(activity, confirmText, guid, fragment)) {
                        dialogInterface.dismiss();
                    } else {
                        ViewUtil2.setBackground(confirmText,
                                activity.getResources().getDrawable(R.drawable.textfield_error_holo_light));
                        errorMessage.setVisibility(0);
                        confirmText.setTextColor(activity.getResources().getColor(R.color.list_text_color));
                    }
                }
            });
            Dialog dialog = builder.create();
            confirmText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // enter key or IME "done"
                    if (event != null && event.getKeyCode() == 66 || actionId == 6) {
                        if (confirmDeleteNotebook(activity, confirmText, guid, fragment)) {
                            dialog.dismiss();
                        } else {
                            ViewUtil2.setBackground(confirmText,
                                    activity.getResources().getDrawable(R.drawable.textfield_error_holo_light));
                            errorMessage.setVisibility(0);
                            confirmText.setTextColor(activity.getResources().getColor(R.color.list_text_color));
                        }
                    }
                    // Returning false leaves the editor's default handling of the action in place.
                    return false;
                }
            });
            return dialog;
        }

        @Override
        public String getLinkedNotebookGuid(String notebookGuid) {
            try {
                // Maps a notebook_guid back to its linked notebook's guid, the reverse of
                // getNotebookGuidOf; a failure or no row gives null.
                return ProviderQueries.forTable("remote_notebooks")
                        .columns("guid")
                        .whereEquals("notebook_guid", notebookGuid)
                        .execute(account)
                        .first(Converter.STRING)
                        .orNull();
            } catch (Exception e) {
                LOG.error("Failed to get getLinkedNotebookGuid", e);
                return null;
            }
        }

        @Override
        public NotebookQueries.NotebookState readNotebookState(Cursor cur, NotebookQueries.NotebookState state,
                boolean isBusiness) {
            // Reads a projection whose positions differ from readSimpleState's, for example the
            // stack at 8 rather than 10. Here column 0 equal to 1 marks a linked row and anything
            // else a personal one.
            if (state == null) {
                state = new NotebookQueries.NotebookState();
            }
            state.isBusiness = isBusiness;
            state.name = cur.getString(1);
            state.sharedGuid = cur.getString(10);
            if (cur.getInt(0) == 1) {
                state.isLinked = true;
            } else {
                state.isPersonal = true;
            }
            state.guid = cur.getString(2);
            NotificationLevel level = NotificationLevel.Companion.fromValue(cur.getInt(16));
            state.reminderMode = level == null ? NotificationLevel.NONE : level;
            state.hasChildren = cur.getInt(11) > 0;
            NotebookPrivilegeLevel privilege = NotebookPrivilegeLevel.Companion.fromValue(cur.getInt(5));
            state.accessLevel = privilege == null ? NotebookPrivilegeLevel.NONE : privilege;
            state.hasSharedPrivilege = cur.getInt(25) > 0;
            state.order = cur.getLong(23);
            // Shared when column 12 or, failing that, column 13 is positive.
            state.shared = cur.getInt(12) > 0;
            if (!state.shared) {
                state.shared = cur.getInt(13) > 0;
            }
            state.totalCount = cur.getInt(14);
            state.stack = cur.getString(8);
            state.dirty = cur.getInt(9) > 0;
            state.usn = cur.getInt(6);
            state.size = cur.getLong(22);
            state.linkedGuid = cur.getString(4);
            state.businessId = cur.getString(24);
            state.flags = cur.getInt(26);
            return state;
        }

        @Override
        public NotebookQueries.NotebookState readNotebookStateForList(Cursor cur, NotebookQueries.NotebookState state,
                boolean isBusiness) {
            if (state == null) {
                state = new NotebookQueries.NotebookState();
            }
            // Every row is taken as linked and isPersonal is left untouched; shared requires
            // column 12 to be exactly 1.
            state.isLinked = true;
            state.shared = cur.getInt(12) == 1;
            state.guid = cur.getString(2);
            state.hasChildren = cur.getInt(11) > 0;
            NotebookPrivilegeLevel privilege = NotebookPrivilegeLevel.Companion.fromValue(cur.getInt(5));
            state.accessLevel = privilege == null ? NotebookPrivilegeLevel.NONE : privilege;
            state.hasSharedPrivilege = cur.getInt(25) > 0;
            state.order = cur.getLong(23);
            state.stack = cur.getString(8);
            state.name = cur.getString(1);
            state.sharedGuid = cur.getString(10);
            state.usn = cur.getInt(6);
            // set the notification settings
            NotificationLevel level = NotificationLevel.Companion.fromValue(cur.getInt(16));
            state.reminderMode = level == null ? NotificationLevel.NONE : level;
            state.size = cur.getLong(22);
            state.dirty = cur.getInt(9) > 0;
            state.linkedGuid = cur.getString(4);
            state.businessId = cur.getString(24);
            state.isBusiness = isBusiness;
            return state;
        }

        @Override
        public Dialog createOfflineUpsellDialog(Activity activity, String tracker, GtmTestSet testSet,
                GtmTestStore testStore) {
            // Tablets get a reminder card with "got it" and "remind me"; phones get an upsell card
            // with "not now" and an upgrade action. The title depends on the test variant and the
            // phone body on the tier test.
            boolean isFreeSpace = DisplayUtils.isTablet(activity);
            String trackingId = tracker + "_premium";
            String title = activity.getString(testStore.getVariant() == GtmTestVariant.B_HEADLINE_COPY
                    ? R.string.card_work_from_anywhere_title_offline
                    : R.string.card_work_from_anywhere_title_emotional);
            int bodyResourceId = TiersNoPlusTest.disablePlusTier() ? R.string.card_work_from_anywhere_body_emotional
                    : R.string.card_work_from_anywhere_body_emotional_premium;
            BaseMessageCard card = new BaseMessageCard(activity, account,
                    R.layout.large_message_card_centered_custom_dialog, title,
                    isFreeSpace ? R.string.card_work_from_anywhere_offline_body : bodyResourceId,
                    R.drawable.vd_offline_notebook_dialog);
            card.useIconResource();
            card.setIconSizePx(330, 147);
            MessageCardDialog dialog = new MessageCardDialog(activity, account.getAccountInfo(), card);
            card.setDismissible(true);
            if (isFreeSpace) {
                card.setCardActions(new CardViewCreator.CardSource() {
                    @Override
                    public String getCardId(int position) {
                        // Position 0 is "got it", and every other position is labelled "remind
                        // me".
                        if (position != 0) {
                            if (position != 1) {
                                return activity.getString(R.string.remind_me);
                            }
                            return activity.getString(R.string.remind_me);
                        }
                        return activity.getString(R.string.got_it);
                    }

                    @Override
                    public boolean isAvailable(int position) {
                        // Position 0 just dismisses. Position 1 dismisses, tracks the accepted
                        // reminder, asks for upsell notifications and shows a toast.
                        if (position != 0) {
                            if (position != 1) {
                                return true;
                            }
                            // remind me
                            dialog.dismiss();
                            if (trackingId != null) {
                                Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "accepted_reminder", trackingId);
                            }
                            OfflineNotebooksUpsellNotificationProducer.setWantToShowNotifications(true);
                            ToastUtils.show(R.string.toast_we_will_remind_you_later, 1, 0);
                            return true;
                        }
                        // got it
                        dialog.dismiss();
                        return true;
                    }

                    @Override
                    public int size() {
                        return 2;
                    }
                });
            } else {
                card.setCardActions(new CardViewCreator.CardSource() {
                    @Override
                    public boolean isAvailable(int position) {
                        if (position != 0) {
                            // Position 0 dismisses. Position 1 tracks the upsell, dismisses and
                            // opens either the free-trial screen or the tier carousel with the
                            // offline feature highlighted. The promotion code is used when it is
                            // not empty, otherwise the tracking id. Every position returns false.
                            if (position == 1) {
                                // go premium
                                String promoId = PayWallDiscountHelper.getPromotionCode("paywall_discount_offline_notebook");
                                Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "accepted_upsell", trackingId);
                                dialog.dismiss();
                                Intent intent;
                                if (testSet.getType() == GtmTestType.B_FREE_TRIAL) {
                                    intent = InterstitialActivity.createIntent(activity, FreeTrialInterstitialActivity.class,
                                            "ctxt_offline_overlay_modal", null, null);
                                } else {
                                    String promotion = TextUtils.isEmpty(promoId) ? trackingId : promoId;
                                    intent = NewTierCarouselActivity.newIntent(account, activity, true,
                                            ServiceLevel.PREMIUM, promotion);
                                    NewTierCarouselActivity.addHighlightedFeatureToIntent(intent, "OFFLINE");
                                }
                                activity.startActivity(intent);
                            }
                        } else {
                            // not now
                            dialog.dismiss();
                        }
                        return false;
                    }

                    @Override
                    public String getCardId(int position) {
                        if (position != 0) {
                            if (position == 1) {
                                // Position 1 is labelled as a free trial under that test type;
                                // otherwise the discount text when there is one, else "upgrade".
                                // Other positions have no label.
                                if (testSet.getType() == GtmTestType.B_FREE_TRIAL) {
                                    return activity.getString(R.string.start_free_trial);
                                }
                                String upgradeText = activity.getString(R.string.upgrade);
                                String discount = PayWallDiscountHelper.getDiscountText("paywall_discount_offline_notebook");
                                return !TextUtils.isEmpty(discount) ? discount : upgradeText;
                            }
                            return null;
                        }
                        return activity.getString(R.string.card_not_now);
                    }

                    @Override
                    public int size() {
                        return 2;
                    }
                });
            }
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            });
            // The sighting is tracked with tracker itself, not trackingId, as soon as the dialog
            // is built.
            Tracker.trackEvent(Tracker.getCategory(account.getAccountType()), "saw_upsell", tracker);
            return dialog;
        }

        @Override
        public Intent createBusinessNotebookIntent(String notebookGuid, String notebookName, int permissions,
                boolean published) {
            // Business intents add the linked extras plus business and published flags. Opening
            // the list stamps the notebook's order with the current time.
            Intent businessNotebookIntent = new Intent();
            businessNotebookIntent.putExtra("NAME", notebookName);
            businessNotebookIntent.putExtra("KEY", notebookGuid);
            businessNotebookIntent.putExtra("FILTER_BY", 2);
            businessNotebookIntent.putExtra("LINKED_NB", notebookGuid);
            businessNotebookIntent.putExtra("LINKED_NB_RESTRICTIONS", permissions);
            businessNotebookIntent.putExtra("IS_BUSINESS_NB", true);
            businessNotebookIntent.putExtra("IS_BUSINESS_NB_PUBLISHED", published);
            AccountUtils.accountManager().putAccountExtra(businessNotebookIntent, account);
            businessNotebookIntent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
            setNotebookOrder(notebookGuid, true, System.currentTimeMillis());
            return businessNotebookIntent;
        }

        @Override
        public Intent createPersonalNotebookIntent(String notebookGuid, String notebookName) {
            // Carries only name, key and filter 2; the personal notebook's order is stamped with
            // the current time.
            Intent personalNotebookIntent = new Intent();
            personalNotebookIntent.putExtra("NAME", notebookName);
            personalNotebookIntent.putExtra("KEY", notebookGuid);
            personalNotebookIntent.putExtra("FILTER_BY", 2);
            AccountUtils.accountManager().putAccountExtra(personalNotebookIntent, account);
            personalNotebookIntent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
            setNotebookOrder(notebookGuid, false, System.currentTimeMillis());
            return personalNotebookIntent;
        }

        @Override
        public Intent createLinkedNotebookIntent(String notebookGuid, String notebookName, int permissions) {
            // Like the business intent but without the business flags; the order is stamped in
            // remote_notebooks.
            Intent linkedNotebookIntent = new Intent();
            linkedNotebookIntent.putExtra("NAME", notebookName);
            linkedNotebookIntent.putExtra("KEY", notebookGuid);
            linkedNotebookIntent.putExtra("FILTER_BY", 2);
            linkedNotebookIntent.putExtra("LINKED_NB", notebookGuid);
            linkedNotebookIntent.putExtra("LINKED_NB_RESTRICTIONS", permissions);
            AccountUtils.accountManager().putAccountExtra(linkedNotebookIntent, account);
            linkedNotebookIntent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
            setNotebookOrder(notebookGuid, true, System.currentTimeMillis());
            return linkedNotebookIntent;
        }

        @Override
        public Intent createNotebookListIntent(boolean displayStackOnly) {
            // Filter 15 when only stacks are shown, 14 otherwise.
            int filterBy = displayStackOnly ? 15 : 14;
            IntentBuilder builder = new IntentBuilder(DrawerNoteListActivity.class);
            builder.getIntent().putExtra("FILTER_BY", filterBy);
            return builder.getIntent();
        }

        @Override
        public Intent createStackViewIntent(String stackName, boolean isBusinessStack) {
            Intent stackIntent = new Intent();
            // The stack name serves as both name and key, with filter 5.
            stackIntent.putExtra("NAME", stackName);
            stackIntent.putExtra("KEY", stackName);
            stackIntent.putExtra("FILTER_BY", 5);
            stackIntent.putExtra("IS_BUSINESS_STACK", isBusinessStack);
            stackIntent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
            return stackIntent;
        }

        @Override
        public int getBusinessId(String linkedNbGuid) {
            try {
                // Reads business_id of the remote row with this notebook_guid; no row or any
                // failure gives -1.
                int businessId = ProviderQueries.forTable("remote_notebooks")
                        .columns("business_id")
                        .whereEquals("notebook_guid", linkedNbGuid)
                        .execute(account)
                        .first(Converter.INTEGER)
                        .orElse(-1);
                LOG.debug("getBusinessId for nbGuid " + linkedNbGuid + " = " + businessId, null);
                return businessId;
            } catch (Exception e) {
                LOG.error("Failed to fetch business id for " + linkedNbGuid, e);
                return -1;
            }
        }

        @Override
        public NotebookQueries.NotebookQueryResult getNotebookListItemSimple(int type, boolean includePinned) throws Exception {
            // loadBusinessNotebooks with due and shared items off; getNotebookListItemFull passes
            // them through.
            return notebookStore.loadBusinessNotebooks(type, includePinned, false, false);
        }

        @Override
        public int getNotebookGroupCount() throws Exception {
            // Delegates to NotebookQueries.countBusinessNotebooks.
            return notebookStore.countBusinessNotebooks();
        }

        @Override
        public NotebookQueries.NotebookQueryResult getNotebookListItemFull(int type, boolean includePinned,
                boolean includeDue, boolean includeShared) throws Exception {
            return notebookStore.loadBusinessNotebooks(type, includePinned, includeDue, includeShared);
        }

        @Override
        public List<NoteRow> getBusinessNotebooksNeedingCatchUp() {
            // Non-business accounts get the empty list without a query.
            if (!account.getAccountInfo().isBusinessAccount()) {
                return Collections.emptyList();
            }
            // Rows of the account's business with needs_catch_up = 1, excluding revoked ones.
            return ProviderQueries.forTable("remote_notebooks")
                    .where("business_id=? AND needs_catch_up=? AND sync_mode!=?")
                    .args(String.valueOf(account.getAccountInfo().getBusinessId()), String.valueOf(1),
                            String.valueOf(NotebookPrivilegeLevel.REVOKED.getValue()))
                    .execute(account)
                    .toList(new Converter() {
                        @Override
                        @Nullable
                        public Object convert(@NonNull Cursor cursor) {
                            return new NoteRow(cursor);
                        }
                    });
        }

        @Override
        public void showOfflineUpsell(Activity activity, EvernoteFragment fragment, int dialogId, Logger2 log,
                @Nullable String notebookGuid) {
            // Both trackers fire before the premium check, so a premium user's click is still
            // tracked.
            OfferTracker.track(activity, "notebookViewOfflineNotebook", "action.tracker.upgrade_to_premium");
            Tracker.trackEvent(Tracker.getCategory(account.getAccountType()),
                    "accepted_upsell", "perm_offline_button_notebooks", null);
            // Below premium the dialog with dialogId is shown and the paywall tracked; a premium
            // user gets only an error log.
            if (!account.getAccountInfo().isPremiumOrBetter()) {
                fragment.betterShowDialog(dialogId);
                AccountUtils.tracker().trackEvent("paywall-enforced", "paywall_type", "offline_notebooks");
            } else {
                log.error(new StringBuilder("Offline notebooks upsell should not show for Premium users (ServiceLevel: ")
                        .append(account.getAccountInfo().getServiceLevel()).append(")").toString(), null);
            }
        }

        @Override
        public List<String> getStackNamesForBusiness() throws Exception {
            ProviderQueries.TableQueryBuilder query = (ProviderQueries.TableQueryBuilder) ProviderQueries.forTable("remote_notebooks")
                    .columns("stack")
                    .whereEquals("business_id", String.valueOf(account.getAccountInfo().getBusinessId()));
            // distinct removes repeated stack names; a NULL stack can still appear once.
            query.distinct();
            QueryResult cursor = query.execute(account);
            return cursor.toList(Converter.STRING);
        }

        @Override
        public void clear() {
            // Evicts every share-count entry under the same lock used for reads.
            synchronized (shareCountCache) {
                shareCountCache.evictAll();
            }
        }

        @Override
        public void removeNotebookCaches(String guid) {
            // guid is read as a notebook_guid; the entry for its linked notebook's guid and the
            // entry for guid itself are both evicted.
            String linkedGuid = getLinkedNotebookGuid(guid);
            if (!TextUtils.isEmpty(linkedGuid)) {
                removeNotebookShareCache(linkedGuid);
            }
            removeNotebookShareCache(guid);
        }

        @Override
        public io.reactivex.Observable<String> getNotebookGuids() {
            NotebookQueries store = notebookStore;
            if (store != null) {
                return store.getCooperationSpaceNotebookGuid("guid");
            }
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(new ObservableJust<>(""));
        }

        @Override
        public boolean hasNotebookInStack(String guid) {
            // True when a remote notebook with this notebook_guid has a positive business id.
            return getBusinessId(guid) > 0;
        }

        public OptionalValue<Integer> readSyncMode(String guid) {
            // Empty when no linked notebook has this guid.
            return ProviderQueries.forUri(EvernoteContract.LinkedNotebooks.CONTENT_URI)
                    .columns("sync_mode")
                    .whereEquals("guid", guid)
                    .execute(account)
                    .first(Converter.INTEGER);
        }

        @Override
        public boolean isNotebookOffline(String guid, boolean isLinked) {
            // A linked notebook is offline only with sync_mode ALL; a personal one when its
            // offline flag is non-zero. A missing row or a failure gives false.
            if (isLinked) {
                OptionalValue<Integer> syncMode = readSyncMode(guid);
                return syncMode.isPresent() && syncMode.get().intValue() == NotebookPrivilegeLevel.ALL.getValue();
            }

            boolean offline = false;
            Cursor cur = null;
            try {
                cur = account.getNotesProvider().query(EvernoteContract.Notebooks.CONTENT_URI,
                        new String[]{"offline"}, "guid=?", new String[]{guid}, null);
                if (cur != null && cur.moveToFirst()) {
                    offline = cur.getInt(0) != 0;
                }
            } catch (Exception e) {
                LOG.error("isNotebookOffline(): Exception while querying for notebook name", e);
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return offline;
        }

        /**
         * Returns whether offline sync is switched off for the given linked notebook.
         *
         * @param guid guid of the linked notebook
         */
        @Override
        public boolean isOfflineSyncOff(String guid) {
            OptionalValue<Integer> syncMode = readSyncMode(guid);
            // NONE or NEVER counts as off; a missing row is not off.
            return syncMode.isPresent()
                    && (syncMode.get().intValue() == NotebookPrivilegeLevel.NONE.getValue()
                    || syncMode.get().intValue() == NotebookPrivilegeLevel.NEVER.getValue());
        }

        public float computeNotebookDownloadProgress(String guid, boolean isLinked) {
            // Both counts start at 1, so a failure before any query returns 1.0 and a failure
            // mid-way returns whatever ratio was reached.
            float cachedCount = 1.0F;
            float totalCount = 1.0F;
            try {
                if (!isLinked) {
                    QueryResult noteQuery = ProviderQueries.forTable("notes").columns("count(*)")
                            .where("notebook_guid=? AND is_active=?").args(guid, String.valueOf(1)).execute(account);
                    Converter<Integer> intConverter = Converter.INTEGER;
                    // Total is active notes plus their resources; present is notes cached or dirty
                    // plus cached resources. Example: 4 notes and 6 resources give 10; 3 present
                    // notes and 2 cached resources give 5/10 = 0.5.
                    totalCount = noteQuery.first(intConverter).orElse(1).intValue();
                    totalCount += (float) ProviderQueries.forTable("resources JOIN notes ON resources.note_guid=notes.guid")
                            .columns("count(*)").where("notes.notebook_guid=? AND notes.is_active=?").args(guid, String.valueOf(1))
                            .execute(account).first(intConverter).orElse(0).intValue();
                    // A notebook with neither notes nor resources counts as fully downloaded.
                    if (totalCount == 0.0F) {
                        return 1.0F;
                    }
                    cachedCount = ProviderQueries.forTable("notes").columns("count(*)")
                            .where("notebook_guid=? AND (cached=? OR dirty=?) AND is_active=?")
                            .args(guid, String.valueOf(1), String.valueOf(1), String.valueOf(1)).execute(account)
                            .first(intConverter).orElse(1).intValue();
                    cachedCount += (float) ProviderQueries.forTable("resources JOIN notes ON resources.note_guid=notes.guid")
                            .columns("count(*)").where("notes.notebook_guid=? AND notes.is_active=? AND resources.cached=?")
                            .args(guid, String.valueOf(1), String.valueOf(1)).execute(account).first(intConverter).orElse(0).intValue();
                } else {
                    // Linked notebooks use linked_notes and linked_resources matched on
                    // linked_notebook_guid, with the same counting.
                    QueryResult noteQuery = ProviderQueries.forTable("linked_notes").columns("count(*)")
                            .where("linked_notebook_guid=? AND is_active=?").args(guid, String.valueOf(1)).execute(account);
                    Converter<Integer> intConverter = Converter.INTEGER;
                    totalCount = noteQuery.first(intConverter).orElse(1).intValue();
                    totalCount += (float) ProviderQueries.forTable("linked_resources JOIN linked_notes ON linked_resources.note_guid=linked_notes.guid")
                            .columns("count(*)").where("linked_notes.linked_notebook_guid=? AND linked_notes.is_active=?")
                            .args(guid, String.valueOf(1)).execute(account).first(intConverter).orElse(0).intValue();
                    if (totalCount == 0.0F) {
                        return 1.0F;
                    }
                    cachedCount = ProviderQueries.forTable("linked_notes").columns("count(*)")
                            .where("linked_notebook_guid=? AND (cached=? OR dirty=?) AND is_active=?")
                            .args(guid, String.valueOf(1), String.valueOf(1), String.valueOf(1)).execute(account)
                            .first(intConverter).orElse(1).intValue();
                    cachedCount += (float) ProviderQueries.forTable("linked_resources JOIN linked_notes ON linked_resources.note_guid=linked_notes.guid")
                            .columns("count(*)")
                            .where("linked_notes.linked_notebook_guid=? AND linked_notes.is_active=? AND linked_resources.cached=?")
                            .args(guid, String.valueOf(1), String.valueOf(1)).execute(account).first(intConverter).orElse(0).intValue();
                }
            } catch (Exception e) {
                LOG.error(e, null);
            }
            return cachedCount / totalCount;
        }

        private SQLiteDatabase getWritableDatabase() throws IOException {
            return account.getDatabase().getWritableDatabase();
        }

        private void removeNotebookShareCache(String guid) {
            // Same key format as getNotebookShareCountCached, under the same lock.
            String cacheKey = "notebook_shares_" + guid;
            synchronized (shareCountCache) {
                shareCountCache.remove(cacheKey);
            }
        }

        /**
         * Checks whether a notebook with the given name exists, case-insensitively.
         *
         * @param allowSingleMatch true to report a conflict only when more than one notebook matches
         * @param remote           true to check the share names of remote notebooks, false for personal notebooks
         * @param includeBusiness  false to only consider remote notebooks without a business id
         */
        private boolean hasNotebookWithName(String nbName, boolean allowSingleMatch, boolean remote,
                boolean includeBusiness) {
            ProviderQueries.TableQueryBuilder notebookQuery = new ProviderQueries.TableQueryBuilder();
            if (remote) {
                // Both sides are lower-cased, so "Work" and "work" clash.
                Criteria query = CriteriaFactory.eq("lower(share_name)", nbName.toLowerCase());
                Criteria criteria = !includeBusiness ? CriteriaFactory.and(query, new Criteria() {
                    @Override
                    public Collection<String> args() {
                        return Collections.emptyList();
                    }

                    @Override
                    public String sql() {
                        return "business_id IS NULL ";
                    }
                }) : query;
                notebookQuery.from("remote_notebooks").columns("guid").whereCriteria(criteria);
            } else {
                notebookQuery.from("notebooks").columns("guid")
                        .whereCriteria(CriteriaFactory.eq("lower(name)", nbName.toLowerCase()));
            }
            // At most two rows are read. With allowSingleMatch one match is allowed, useful when
            // the notebook being checked already carries the name. Example: two matches give true
            // either way, one match gives true only without it.
            notebookQuery.limit(2);
            return notebookQuery.execute(account).count() > (allowSingleMatch ? 1 : 0);
        }
    }
}
