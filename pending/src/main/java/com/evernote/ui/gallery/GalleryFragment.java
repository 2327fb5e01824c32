/*
 * Shows the image resources of one note, or of several notes, as pages in a swipeable pager, with
 * toolbar actions to share, download, show details, mark up or run OCR on the current image.
 * onCreateView builds the pager and adapter, restores saved state into the pending intent and
 * submits initializeAdapter2 to a single-thread executor. That method reads the intent extras,
 * queries the content provider and posts the resource URIs to the adapter on the UI thread. Markup
 * runs in a fixed order: GameControllerDelegate resolves a preferred URI, handleDaltetro launches
 * the markup activity with request code 2, onActivityResult shows dialog 307, and its buttons
 * replace or add a resource on a worker thread while dialog 309 is showing. Sync broadcasts write
 * a new GUID and page position back into the pending intent. Most fields are volatile because the
 * executor, AsyncTasks, worker threads, the Timer and the UI thread all touch them.
 */
package com.evernote.ui.gallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evernote.ApplicationComponent;
import com.evernote.android.permission.sharing.SharingUriResolver;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.NoteSizeLimitException;
import com.evernote.note.composer.NoteComposerException;
import com.evernote.note.composer.draft.DraftResourceLoader;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.LinkedNotebookCursorHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.DraftResourceQueries;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.TabletUtils;
import com.evernote.util.FileUtils2;
import com.evernote.util.StatusBarUtils;
import com.evernote.util.ToastUtils;
import com.evernote.publicinterface.ProviderContract;
import com.obnevio.R;

import broadcast.ContentClass;
import app.component.ComponentResolver;
import flags.FeatureFlags;
import logging2.Logger2;
import app.image.NotebookRestrictions;
import ocr.OcrEngine;
import ub.ParseFailureException;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Gallery fragment displays the Notes resources as an image carousel.
 * It supports functionality to:
 * share
 * download
 * edit with daltetro
 * OCR
 * check exif info
 */
public class GalleryFragment extends EvernoteFragment {

    // Logger
    protected static final Logger2 LOG = Logger2.forClass(GalleryFragment.class);

    // gallery view pager
    protected volatile GalleryViewPager mViewPager;

    /**
     * Created in onCreateView. It receives URI lists from initializeAdapter2 and supplies the
     * current item to the menu and option handlers.
     */
    protected volatile GalleryAdapter mAdapter;

    /**
     * Guid of the note in single-note mode, read from the GUID extra; it stays null in multi-note
     * mode. If the first load fails, it can be replaced by the guid that getCurrentNoteGuid
     * returns, so handleClose and sync events then match the new guid.
     */
    protected volatile String mNoteGuid;

    /**
     * A non-null value marks the note as linked. It is also written back into the pending intent
     * and the close intent as LINKED_NB.
     */
    protected volatile String mLinkedNotebookGuid;

    /**
     * Guids of several notes, each with its own linked flag. Only read when no single GUID extra
     * is present; otherwise it is cleared to null.
     */
    protected volatile ArrayList<GalleryNoteInformation> mNoteInformationList;

    /**
     * True only when the multi-note list is present and non-empty, and forced false when a single
     * GUID is also given.
     */
    protected volatile boolean mHasMultipleNotes;

    /**
     * The last menu passed to onPrepareToolbarMenu, stored even when it is null.
     */
    protected volatile Menu mMenu;

    /**
     * True only when the note's content class is blank or DALTETRO and the intent does not set
     * EXTRA_NOTE_NOT_EDITABLE. It is one of the conditions for showing the markup menu item.
     */
    protected volatile boolean mIsEditable;

    /**
     * Set to true when the intent carries a linked notebook guid, then overwritten with the item's
     * linked flag by handleDaltetro. DraftResourceLoader receives it when a marked-up image is
     * saved.
     */
    protected volatile boolean mIsLinkedNote;

    /**
     * Set in onDestroy so that background work finishing later can bail out before touching the
     * UI.
     */
    protected volatile boolean mDestroyed;

    /**
     * Permissions built from row 0 of the loaded note. It stays null in multi-note mode and after
     * a failed load, and then takePageChangeAction treats items as writable.
     */
    protected Permissions mDraftHelper;

    /**
     * Created with a single entry, the linked notebook's restrictions, and only when a linked note
     * loads successfully.
     */
    protected Map<String, NotebookRestrictions> mLinkedNotebookMap;

    /**
     * Mirrors noUpdateContent of mDraftHelper. It is recomputed on every page change and, when
     * true, hides the markup item.
     */
    protected volatile boolean mIsReadOnly;

    /**
     * Read from EXTRA_RETURN_TO_NOTEVIEW in setPendingIntent. When true, handleClose reopens the
     * note screen after finishing this activity.
     */
    protected volatile boolean mReturnToNoteView;

    /**
     * Only one details task runs at a time: a new request cancels the previous one, and onDestroy
     * cancels whichever is left.
     */
    protected volatile AsyncTask<Void, Void, CharSequence[]> mDetailsTask = null;

    /**
     * The latest share task; the next share request cancels it.
     */
    protected volatile AsyncTask<Uri, Void, Uri> mShareTask = null;

    /**
     * Image URI handed to the markup activity. On "replace" it becomes the existing resource. It
     * is saved as SRC_URL so a recreated fragment can still finish the markup flow.
     */
    protected volatile Uri mSourceUri;

    /**
     * Output URI that the markup activity writes to. "Replace" acts only when its scheme is file,
     * and "add" turns it into a file path. It is saved as DST_URL.
     */
    protected volatile Uri mResultUri;

    /**
     * Resource parsed from the markup result JSON. When present it is used instead of building a
     * resource from mResultUri, and it is cleared once consumed.
     */
    protected volatile DraftResource mDraftResource;

    /**
     * True while dialog 307 should be on screen, so onResume can show it again after the fragment
     * comes back.
     */
    protected volatile boolean mMarkupDialogShowing;

    /**
     * Guards replacing mTimer so two callers cannot each create a timer.
     */
    protected final Object mTimerLock = new Object();

    protected volatile Timer mTimer;

    /**
     * Index of a newly added image that the next sync event should reopen on; -1 means none, and
     * the current page is used instead.
     */
    protected volatile int mPendingImagePosition = -1;

    protected final UiLock mUiLock = new UiLock();

    /**
     * Evaluated once when the fragment is constructed. It chooses the pager's offscreen page
     * limit.
     */
    protected final boolean mIsTablet = TabletUtils.isTablet();

    /**
     * Recreated for each share request and released in onDestroy.
     */
    protected volatile ShareUtils mShareUtils;

    /**
     * Single-threaded, so adapter initializations run one after another and never overlap.
     * onDestroy shuts it down with shutdownNow.
     */
    protected volatile ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Can be called from any thread because the dialog is built on the UI thread. The message is
     * shown as the only list item, and its OK button finishes the activity, so every caller uses
     * this as a fatal error that closes the gallery.
     */
    protected void showErrorDialog(final int msgId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable may run after the fragment has detached, and building a dialog then
                // would have no valid activity state to use.
                if (!isAttachedToActivity()) {
                    return;
                }

                // An IllegalStateException while building or showing the dialog is swallowed, so
                // the error path itself cannot crash the fragment.
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(mActivity.getResources().getString(R.string.error));
                    CharSequence[] data = {mActivity.getResources()
                            .getString(msgId)};
                    builder.setItems(data, null);
                    builder.setNeutralButton(R.string.details_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    mActivity.finish();
                                }
                            });
                    builder.show();
                } catch (IllegalStateException e) {
                    // ignored
                }
            }
        });
    }

    /**
     * Runs on the UI thread from GameControllerDelegate.onPostExecute, after preferredUri has been
     * resolved in the background. It records the source URI, a fresh output URI and the linked
     * flag in fields, because onActivityResult and the dialog-307 buttons read them later,
     * possibly after the fragment has been recreated.
     */
    protected void handleDaltetro(final GalleryItem item) {
        LOG.info("handleDaltetro::uri " + item.uri, null);
        try {
            // The preferred URI points into the note's own resources path; the item's plain uri is
            // used only when none was resolved.
            Uri enUri = item.preferredUri;
            if (enUri != null) {
                mSourceUri = enUri;
            } else {
                mSourceUri = item.uri;
            }
            // If no output image URI can be created, nothing is launched, and the fields keep the
            // source URI and linked flag set just above.
            mResultUri = DisplayUtils.createImageUri(mActivity, true);
            mIsLinkedNote = item.linked;
            if (mResultUri == null) {
                Toast.makeText(mActivity, R.string.no_pic_captured,
                        Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent("com.evernote.daltetro.ACTION_INNER_MARKUP_IMAGE");
            intent.setClass(mActivity, ImageMarkupActivity.class);
            // The account is put into the intent so the markup activity works against the same
            // account as this fragment.
            AccountUtils.accountManager().putAccount(intent, getAccount());
            intent.setDataAndType(mSourceUri, "image/*");
            // The read grant lets the markup activity open the source URI even when it is a
            // content URI owned by this app.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The markup activity writes its result to this URI, which later code reads either as
            // a file URI or as a file path.
            intent.putExtra("com.evernote.daltetro.EXTRA_OUTPUT", mResultUri);

            // Store the current image position for later use.
            pendingIntent.putExtra("EXTRA_IMAGE_POSITION", mViewPager.getCurrentItem());

            // Request code 2 is the only code that onActivityResult handles itself, and only
            // together with RESULT_OK.
            mActivity.startActivityForResult(intent, 2);

            LOG.info("handleskitch mSourceUri = " + mSourceUri + " mResultUri = " + mResultUri, null);

        } catch (Exception e) {
            // Clearing all three markup fields keeps a later result or dialog from acting on a
            // launch that never happened.
            mResultUri = null;
            mSourceUri = null;
            mIsLinkedNote = false;
            Toast.makeText(mActivity, R.string.no_activity_found,
                    Toast.LENGTH_SHORT).show();
            LOG.error("exception during daltetro,", e);
        }
    }

    /**
     * Stores the intent that initializeAdapter2 reads and that handleSyncEvent and onCreateView
     * later write extras into. The return-to-note flag is read only when the intent is non-null,
     * and the method always returns true.
     */
    @Override
    public boolean setPendingIntent(Intent pendingIntent) {
        this.pendingIntent = pendingIntent;
        if (pendingIntent != null) {
            mReturnToNoteView = pendingIntent.getBooleanExtra("EXTRA_RETURN_TO_NOTEVIEW",
                    false);
        }
        return true;
    }

    /**
     * Runs on mExecutor. It turns the pending intent into a list of resource URIs and a starting
     * page, then hands both to the UI thread. Single-note mode loads one note row (regular or
     * linked), checks it, retries once with the note's current guid, derives permissions and
     * editability, and asks for its resources without ink signatures. Multi-note mode queries
     * resource guids for all listed notes, unlinked ones first. A failed load or an empty result
     * shows the error dialog, which closes the activity.
     */
    @WorkerThread
    protected void initializeAdapter2() throws Exception {
        // Can be reached after onDestroy because the executor task may still be queued; returning
        // early avoids provider queries and UI posts for a dead fragment.
        if (mDestroyed || !isAttachedToActivity()) {
            LOG.error("initializeAdapter: fragment destroyed, cannot initialize", null);
            return;
        }

        if (pendingIntent == null) {
            return;
        }
        // GUID and LINKED_NB are read again on every run, so extras that handleSyncEvent writes
        // take effect on the next initialization.
        mNoteGuid = pendingIntent.getStringExtra("GUID");
        mLinkedNotebookGuid = pendingIntent
                .getStringExtra("LINKED_NB");
        // The linked flag is only ever set here, never cleared, so a later run without LINKED_NB
        // keeps the earlier value.
        if (mLinkedNotebookGuid != null) {
            mIsLinkedNote = true;
        }

        // Get information about multiple notes (if provided)
        mNoteInformationList = pendingIntent.getParcelableArrayListExtra("EXTRA_MULTIPLE_NOTE_GUIDS");
        // Used only in multi-note mode, where it can override EXTRA_IMAGE_POSITION if that
        // resource is found.
        String startingResourceGuid = pendingIntent.getStringExtra("EXTRA_MULTIPLE_NOTE_GUID_STARTING_URI");
        // An empty list counts as no list, so it cannot lead to a multi-note query with an empty
        // IN clause.
        mHasMultipleNotes = ((mNoteInformationList != null) && (mNoteInformationList.size() > 0));

        // -1 means no page was requested; the UI step then leaves the pager on its current page
        // unless EXTRA_START_URI resolves.
        int imagePosition = pendingIntent.getIntExtra(
                "EXTRA_IMAGE_POSITION", -1);
        List<Uri> notesUri = null;
        int startingUri = -1;

        // Check to see if we're not mixing up single note to multiple note mode
        if (mNoteGuid != null && mHasMultipleNotes) {
            // When both a single GUID and a note list arrive, single-note mode wins and the list
            // is discarded.
            mHasMultipleNotes = false;
            mNoteInformationList = null;
        }

        // Did we get a single note or multiple notes?
        boolean singleNote = (mNoteGuid != null);
        boolean multipleNotes = (mHasMultipleNotes);
        // When neither mode applies, nothing is loaded and no error dialog appears; the method
        // just returns.
        if ((singleNote) || (multipleNotes)) {
            // single note mode
            if (mNoteGuid != null) {
                // Declared outside the try so the finally block can close whichever helper was
                // assigned last, including the one from the retry.
                NoteListCursor noteHelper = null;
                try {
                    boolean loaded;
                    boolean isLinked;
                    // A null or empty linked notebook guid loads from the regular notes URI, and a
                    // non-empty one from the linked notes URI.
                    if (TextUtils.isEmpty(mLinkedNotebookGuid)) {
                        // regular note
                        noteHelper = new NoteListCursor(getAccount());

                        // set current uri
                        Uri currentUri = ProviderContract.NoteDirectUris.URI.buildUpon()
                                .appendEncodedPath(mNoteGuid).build();

                        // Both branches build the URI by appending the guid as an encoded path
                        // segment, so the helper's query is for that single note.
                        loaded = noteHelper.load(currentUri);
                        isLinked = false;
                    } else {
                        // linked note
                        LinkedNotebookCursorHelper linkedHelper = new LinkedNotebookCursorHelper(getAccount());
                        // Assigning the linked helper to noteHelper lets the shared checks below
                        // and the finally block treat both kinds of note the same way.
                        noteHelper = linkedHelper;
                        // set current uri
                        Uri currentUri = ProviderContract.LinkedNotesContract.URI
                                .buildUpon().appendEncodedPath(mNoteGuid).build();

                        loaded = linkedHelper.load(currentUri);
                        isLinked = true;
                    }
                    // An empty cursor, or a first row whose guid differs from the requested one,
                    // counts as a failed load even if load reported success.
                    if (noteHelper.getCount() == 0) {
                        LOG.error("createNoteHelper()::Cursor is null or 0 length", null);
                        loaded = false;
                    } else if (!mNoteGuid.equals(noteHelper.getSectionName(0))) {
                        LOG.error("createNoteHelper()::Wrong note guid returned from NoteHelper", null);
                        loaded = false;
                    }
                    // A failed first load gets one retry, provided the note now has a different,
                    // non-empty guid.
                    if (!loaded) {
                        // The first cursor is reset before noteHelper may be replaced by a new
                        // helper for the retry.
                        noteHelper.reset();

                        // Asks for the note's current guid. Retrying with the same guid could not
                        // help, so the retry runs only when the answer differs.
                        String noteGuid = EvernoteService.getCurrentNoteGuid(
                                getAccount(), mNoteGuid, 0);
                        if (!TextUtils.isEmpty(noteGuid) && !noteGuid.equals(mNoteGuid)) {
                            // try to load again
                            mNoteGuid = noteGuid;
                            // The retry reads from the same table as the first attempt, because
                            // isLinked is not recomputed.
                            if (!isLinked) {
                                noteHelper = new NoteListCursor(
                                        getAccount());

                                // set current uri
                                Uri currentUri = ProviderContract.NoteDirectUris.URI.buildUpon()
                                        .appendEncodedPath(mNoteGuid).build();

                                loaded = noteHelper.load(currentUri);
                            } else {
                                // linked note
                                LinkedNotebookCursorHelper linkedHelper = new LinkedNotebookCursorHelper(
                                        getAccount());
                                noteHelper = linkedHelper;
                                // set current uri
                                Uri currentUri = ProviderContract.LinkedNotesContract.URI
                                        .buildUpon().appendEncodedPath(mNoteGuid).build();

                                loaded = linkedHelper.load(currentUri);
                            }

                            // The retry checks only that rows came back; it does not compare row
                            // 0's guid again as the first attempt did.
                            if (noteHelper.getCount() == 0) {
                                LOG.error("createNoteHelper()::Cursor is still null or 0 length", null);
                                loaded = false;
                            }
                        }
                    }
                    // Permissions come from row 0 of a successful load, which after a retry is the
                    // row for the updated guid.
                    if (loaded) {
                        NotebookRestrictions restrictions;
                        if (isLinked) {
                            // blockingGet waits for the linked notebook lookup on this worker
                            // thread; its result is cast to the restrictions type.
                            restrictions = (NotebookRestrictions) NotePermissionHelper
                                    .getLinkedNotebook(getAccount(), mLinkedNotebookGuid).blockingGet();
                            (mLinkedNotebookMap = new HashMap<>()).put(mLinkedNotebookGuid, restrictions);
                        } else {
                            restrictions = null;
                        }
                        // Regular notes pass null restrictions, so only the note's own permission
                        // data and the linked flag shape the result.
                        mDraftHelper = NotePermissionHelper.createPermissions(noteHelper.getPermissionData(0),
                                restrictions, isLinked);
                        // The read-only state is known before any page is selected, so the first
                        // menu preparation can already hide markup.
                        mIsReadOnly = mDraftHelper.noUpdateContent;
                    }
                    // Returning here still runs the finally block, which closes the cursor.
                    if (!loaded) {
                        LOG.error("createNoteHelper()::Some problem in DB creation", null);
                        showErrorDialog(R.string.operation_failed);
                        return;
                    }

                    // Reset before the check so a second initialization cannot inherit true from
                    // an earlier note.
                    mIsEditable = false;
                    ContentClass contentClassType = noteHelper.getContentClassType(0);
                    // Markup is offered only for notes whose content class is blank or DALTETRO. Any
                    // other content class leaves the note non-editable, whatever its permissions.
                    if (contentClassType.isBlank() || ContentClass.DALTETRO.equals(contentClassType)) {
                        // editable
                        mIsEditable = true;
                    }
                    noteHelper.getSubtitle(0);

                    // Get the resources to place into the adapter
                    notesUri = noteHelper
                            .getEnmlResourceUris(0, "ink_signature IS NULL ", contentClassType);
                } finally {
                    // Runs on every path out of the try, including the early return after a failed
                    // load.
                    if (noteHelper != null) {
                        noteHelper.closeCursor();
                    }
                }
            } else {
                // Multi-note mode reads resource guids directly from the provider instead of
                // loading each note through a helper.
                int numGuids = mNoteInformationList.size();
                StringBuilder sbUnlinked = new StringBuilder();
                StringBuilder sbLinked = new StringBuilder();
                ArrayList<String> unlinkedArgs = new ArrayList<String>();
                ArrayList<String> linkedArgs = new ArrayList<String>();
                // Build a URI to get the resources for the various notes
                ArrayList<Uri> uriList = new ArrayList<Uri>();
                boolean bBuildUnlinkedCriteria = false;
                boolean bFirstLinked = true;
                boolean bBuildLinkedCriteria = false;
                // Linked and unlinked placeholders each get a leading comma from the second one
                // on. With three unlinked guids the clause is "?,?,?".
                for (int o = 0; o < numGuids; o++) {
                    // Each note goes into either the linked or the unlinked group, because the two
                    // groups are stored in different resource tables.
                    GalleryNoteInformation noteInformation = mNoteInformationList.get(o);
                    // The linked group tracks its first entry with bFirstLinked, while the
                    // unlinked group checks the builder's length; both produce the same comma
                    // pattern.
                    if (noteInformation.mIsLinked) {
                        sbLinked.append(bFirstLinked ? "" : ",").append("?");
                        linkedArgs.add(noteInformation.mNoteGuid);
                        bFirstLinked = false;
                        bBuildLinkedCriteria = true;
                    } else {
                        sbUnlinked.append(sbUnlinked.length() == 0 ? "" : ",").
                                append("?");
                        unlinkedArgs.add(noteInformation.mNoteGuid);
                        bBuildUnlinkedCriteria = true;
                    }
                }

                // multiple note mode
                if (bBuildUnlinkedCriteria) {
                    // The guids go in as selection arguments, one per placeholder, and sorting by
                    // note_guid keeps each note's resources next to each other.
                    String criteria = "note_guid IN ( " + sbUnlinked + " )";
                    // A null cursor skips this group and leaves uriList as it is.
                    Cursor resourcesCursor = getAccount().getProvider().query(ProviderContract.ResourcesTable.URI,
                            new String[] {"guid"}, criteria, unlinkedArgs.toArray(new String[0]),
                            "note_guid");
                    if (resourcesCursor != null) {
                        try {
                            // The loop runs while moveToFirst and then moveToNext report a row.
                            boolean noMoreData = resourcesCursor.moveToFirst();

                            while (noMoreData) {
                                String resourceGuid = resourcesCursor.getString(0);
                                // The false flag builds an unlinked resource URI for this
                                // account's user id.
                                uriList.add(ProviderContract.ResourceUriBuilder.build(getAccount().getInfo().getUserId(), false, resourceGuid));

                                // Only the first match counts, and the recorded index is that of
                                // the URI just appended.
                                if ((startingResourceGuid != null) && (startingUri == -1) &&
                                        (startingResourceGuid.equals(resourceGuid))) {
                                    startingUri = uriList.size() - 1;
                                }
                                noMoreData = resourcesCursor.moveToNext();
                            }
                        } finally {
                            resourcesCursor.close();
                        }
                    }
                }

                // The linked query runs second, so linked resources come after all unlinked ones.
                // With 3 unlinked resources, the first linked resource gets index 3.
                if (bBuildLinkedCriteria) {
                    String criteria = "note_guid IN ( " + sbLinked + " )";
                    Cursor resourcesCursor = getAccount().getProvider().query(ProviderContract.NoteResourcesTable.URI,
                            new String[] {"guid"}, criteria, linkedArgs.toArray(new String[0]),
                            "note_guid");
                    if (resourcesCursor != null) {
                        try {
                            boolean noMoreData = resourcesCursor.moveToFirst();

                            while (noMoreData) {
                                String resourceGuid = resourcesCursor.getString(0);

                                // The true flag builds a linked resource URI, matching the table
                                // this cursor came from.
                                uriList.add(ProviderContract.ResourceUriBuilder.build(getAccount().getInfo().getUserId(), true, resourceGuid));
                                if ((startingResourceGuid != null) && (startingUri == -1) &&
                                        (startingResourceGuid.equals(resourceGuid))) {
                                    // The index counts across both groups, so it is a valid pager
                                    // position in the combined list.
                                    startingUri = uriList.size() - 1;
                                }
                                noMoreData = resourcesCursor.moveToNext();
                            }
                        } finally {
                            resourcesCursor.close();
                        }
                    }
                }

                // Do we have something to show?
                if (uriList.size() > 0) {
                    if (startingUri != -1) {
                        imagePosition = startingUri;
                    }
                    // Yes we do
                    notesUri = uriList;
                } else {
                    // A null list leads to the "image cannot be loaded" error dialog below.
                    notesUri = null;
                }
            }

            // The intent can only turn editing off here, never on.
            if (mIsEditable && pendingIntent.getBooleanExtra("EXTRA_NOTE_NOT_EDITABLE", false)) {
                // EXTRA_NOTE_NOT_EDITABLE wins over the note's own editable state
                mIsEditable = false;
            }

            if (notesUri != null && notesUri.size() != 0) {
                // Final copies let the UI runnable use this run's values, even if fields change
                // before it executes.
                final List<Uri> a = notesUri;
                final int position = imagePosition;
                // The adapter and pager may only be changed on the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAttachedToActivity()) {
                            return;
                        }

                        // Every initialization replaces the items, but the adapter is attached to
                        // the pager only once, so a re-initialization reuses it.
                        mAdapter.setItems(a);
                        if (mViewPager.getAdapter() == null) {
                            mViewPager.setAdapter(mAdapter);
                        }

                        // prefer the position of EXTRA_START_URI when it does not match the given position
                        int finalPosition = position;
                        try {
                            Uri extraStartUri = pendingIntent != null ? (Uri) pendingIntent
                                    .getParcelableExtra("EXTRA_START_URI") : null;

                            LOG.debug("initializeAdapter():: imagePosition = " + position + ", extraStartUri="
                                    + extraStartUri, null);

                            // EXTRA_START_URI is consulted only when the position is out of range
                            // or points at a different URI. With position 5 and 3 items, the URI
                            // is looked up; with position 1 and a matching URI, the position
                            // stays.
                            if (extraStartUri != null && (position < 0 || position >= a.size()
                                    || !a.get(position).equals(extraStartUri))) {
                                LOG.debug("initializeAdapter():: EXTRA_START_URI = " + extraStartUri, null);
                                finalPosition = mAdapter.getItemPosition(extraStartUri);
                                // If the adapter does not know the URI, the computed position is
                                // kept.
                                if (finalPosition == PagerAdapter.POSITION_NONE) {
                                    finalPosition = position;
                                }
                                LOG.debug("initializeAdapter():: imagePosition from EXTRA_START_URI = " + finalPosition, null);
                            }
                        } catch (Exception e) {
                            LOG.error("initializeAdapter get final Image pos exception", e);
                        }

                        // An out-of-range value such as -1 leaves the pager on whatever page it is
                        // already showing.
                        if (finalPosition >= 0 && finalPosition <= a.size() - 1) {
                            mViewPager.setCurrentItem(finalPosition);
                        }
                    }
                });
            } else {
                // Reached when a single note has no image resources or the multi-note queries
                // returned none.
                LOG.error("notes uri is null or 0, exiting gallery", null);
                showErrorDialog(R.string.image_cannot_be_loaded);
            }
        }
    }

    /**
     * Any running timer is cancelled first, so at most one DelayedCheckTask is pending; when start
     * is true, a new one fires 5000 ms later. Each page change calls this, which pushes the check
     * back by 5 seconds.
     */
    public void restartTimer(boolean start, boolean force) {
        synchronized (mTimerLock) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            if (start) {
                mTimer = new Timer();
                mTimer.schedule(new DelayedCheckTask(this), 5000L);
            }
        }
    }


    /**
     * Safe to call from any thread, since its work is posted to the UI thread and skipped if the
     * fragment has detached.
     */
    public void startProgress() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String endString = "startProgress";
                LOG.debug(endString, null);
                if (!isAttachedToActivity()) {
                    return;
                }
            }
        });

    }

    /**
     * Like startProgress, it posts to the UI thread and checks attachment there, so background
     * threads and finally blocks can call it.
     */
    public void endProgress() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String endString = "endProgress";
                LOG.debug(endString, null);
                if (!isAttachedToActivity()) {
                    return;
                }
            }
        });

    }

    /**
     * Called from onPageSelected with the new page index. It sets a title such as "(3/5)photo.jpg"
     * for position 2 of 5 items, refreshes read-only state and the toolbar, restarts the timer,
     * and shows or cancels the adapter's progress dialog depending on whether the item is still
     * loading.
     */
    void takePageChangeAction(int position) {
        // Set the title with current position
        GalleryAdapter adapter = mAdapter;
        GalleryItem current = adapter.getItem(position);
        String title = "";
        // A missing item yields an empty title rather than a partial "(n/m)" string.
        if (current == null) {
            title = "";
        } else {
            title += "(";
            title += (position + 1);
            title += "/";
            title += adapter.items.size();
            title += ")";
            // The display name takes precedence; the base name is the fallback when no display
            // name is known.
            if (current.displayName == null) {
                title += current.baseName;
            } else {
                title += current.displayName;
            }
        }
        setToolbarTitle(title);

        // Refresh the menu state for the current item
        GalleryItem data = mAdapter.getItem(position);

        if (data == null) {
            refreshToolbar();
            restartTimer(true, false);
            LOG.error("takePageChangeAction: data is null", null);
        } else {
            // Reset before reading the helper, so in multi-note mode, where mDraftHelper is null,
            // items are never read-only.
            mIsReadOnly = false;
            if (mDraftHelper != null) {
                mIsReadOnly = mDraftHelper.noUpdateContent;
            }
            refreshToolbar();
            restartTimer(true, false);
            boolean startLoad = false;
            // The loading flag is read while holding the item's monitor, and its value is copied
            // into a local so the dialog work below runs outside the lock.
            synchronized (data) {
                if (data.loading) {
                    startLoad = true;
                }
            }
            if (startLoad) {
                final GalleryAdapter adapter1 = mAdapter;
                // The adapter's progress dialog may be null, so both branches check before showing
                // or cancelling it.
                if (adapter1.progressDialog != null) {
                    adapter1.progressDialog.show();
                }
                adapter1.fragment.endProgress();
            } else {
                final GalleryAdapter adapter1 = mAdapter;
                if (adapter1.progressDialog != null) {
                    adapter1.progressDialog.cancel();
                }
            }

            // The pager may not have created a view for this position yet; that case is logged and
            // the progress end is signalled.
            View v = mViewPager.getViewAt(position);
            if (v == null) {
                endProgress();
                LOG.error("onPageSelected: view is null, cannot load hires", null);
            } else {
                // The page view carries a CeJsBridge tag; a view without one is logged and treated
                // like a missing view.
                final CeJsBridge tag = (CeJsBridge) v.getTag();
                if (tag == null) {
                    LOG.error("onPageSelected: tag information is null, cannot load hires into:"
                            + v, null);
                    endProgress();
                } else {
                    synchronized (tag) {
                        // The progress end is signalled only when neither the view nor the item is
                        // loading.
                        if (!tag.loaded) {
                            if (!data.loading) {
                                endProgress();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getFragmentName() {
        return "GalleryFragment";
    }

    /**
     * The activity is finished first; when mReturnToNoteView is set, the note screen is then
     * started with the current, possibly updated, GUID and linked notebook guid.
     */
    @Override
    public void handleClose() {
        mActivity.finish();

        if (mReturnToNoteView) {
            Intent intent = new Intent();
            intent.putExtra("LINKED_NB", mLinkedNotebookGuid);
            intent.putExtra("GUID", mNoteGuid);
            // The activity class for the note screen comes from FeatureFlags.NoteActivityProvider
            // instead of being fixed here.
            intent.setClass(mActivity.getApplicationContext(), FeatureFlags.NoteActivityProvider.getActivityClass());
            startIntentForResult(intent, -1);
        }
    }

    /**
     * Prepare the toolbar menu
     */
    @Override
    public void onPrepareToolbarMenu(Menu menu) {
        // The menu is stored even when null. If the adapter has no item list, every item is
        // hidden; otherwise share, download, details, markup and OCR each get their own visibility
        // rule.
        mMenu = menu;
        if (menu == null) {
            return;
        }
        List<MenuItem> menuItems = StatusBarUtils.getMenuItems(menu);
        // A non-null list counts as having images even when it is empty; in that case the current
        // item is null and the per-item rules hide share, download, details and markup.
        boolean hasImages = mAdapter.items != null;
        GalleryItem item = null;
        if (hasImages) {
            item = mAdapter.getCurrentItem();
        }

        for (MenuItem menuItem : menuItems) {
            if (!hasImages) {
                menuItem.setVisible(false);
                continue;
            }

            switch (menuItem.getItemId()) {
                case R.id.share:
                case R.id.download:
                case R.id.details: {
                    if (item == null) {
                        menuItem.setVisible(false);
                    } else {
                        menuItem.setVisible(true);
                    }
                    // Download is hidden whenever the account features disable downloads, even if
                    // an item is present.
                    if(menuItem.getItemId() == R.id.download){
                        if(AccountUtils.features().isDownloadDisabled()){
                            menuItem.setVisible(false);
                        }
                    }
                    break;
                }
                case R.id.daltetro: {
                    // Markup needs an item, an editable note, write permission and an editable
                    // item, and it stays hidden while the item is loading.
                    if (item != null && mIsEditable && !mIsReadOnly) {
                        if (item.editable) {
                            menuItem.setVisible(!item.loading);
                        } else {
                            menuItem.setVisible(false);
                        }
                    } else {
                        menuItem.setVisible(false);
                    }
                    break;
                }
                case R.id.ocr:
                    // OCR visibility depends only on the account's isChinaAccount flag, not on the
                    // current item.
                    if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
                        menuItem.setVisible(true);
                    } else {
                        menuItem.setVisible(false);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Handles only markup results with request code 2 and RESULT_OK; anything else goes to the
     * superclass. A RESOURCE extra holds JSON for the edited resource; without it, the dialog
     * buttons fall back to mResultUri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 2)
                && (resultCode == -1)) {
            // Take the resource from the markup modified
            if (data != null && data.hasExtra("RESOURCE")) {
                String json = data.getStringExtra("RESOURCE");
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // A resource without a URI is treated like unparsable JSON, so every
                        // non-null mDraftResource kept here has a URI.
                        mDraftResource = new DraftResource(jsonObject);
                        if (mDraftResource.getUri() == null) {
                            throw new IllegalArgumentException("Invalid parameters: Passed resource JSON"
                                    + " is missing the URI.");
                        }
                    } catch (Exception e) {
                        LOG.error("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", e);
                        // On a parse failure the error is reported, the resource is dropped and no
                        // dialog is shown, so the markup result is abandoned.
                        CrashReporter.reportException(new ParseFailureException(e));
                        mDraftResource = null;
                        return;
                    }
                }
            }

            // Posting defers the dialog until after result delivery has finished.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    // An already shown dialog 307 is removed first, so only one replace-or-add
                    // prompt exists.
                    if (mMarkupDialogShowing) {
                        // remove markup dialog
                        removeDialog(307);
                    }

                    showDialog(307);
                    mMarkupDialogShowing = true;
                }
            });
        } else {
            // Pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The adapter is told to lay out its pages again after rotation or another configuration
        // change.
        mAdapter.updateLayout(true);
    }

    // / Dialogs

    @Override
    public Dialog onCreateDialog(int dialogId) {
        // Dialog 309 is the saving progress, 307 asks whether to replace the image or add it as a
        // new resource, and 308 confirms discarding the markup.
        switch (dialogId) {
            case 309: {
                ProgressDialog progressDialog = new ProgressDialog(mActivity);
                progressDialog.setMessage(mActivity.getString(R.string.saving));
                progressDialog.setIndeterminate(true);
                // Not cancelable, so the user cannot dismiss it while the save thread runs; the
                // thread's success and error paths remove it.
                progressDialog.setCancelable(false);
                return progressDialog;
            }
            case 307: {
                // Replace and add both run on a new thread and show dialog 309 right after
                // starting it; cancelling this dialog leads to dialog 308.
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.replace_res_title)
                        .setCancelable(true)
                        .setPositiveButton(R.string.replace_res_btn, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The flag is cleared and the dialog removed before any work, so
                                // onResume will not bring the prompt back.
                                mMarkupDialogShowing = false;
                                removeDialog(307);
                                // Replacing a resource reads files and writes to the note, so it
                                // runs on its own thread instead of the UI thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Past this check, a replacement happens only when
                                            // mResultUri has the file scheme; with any other
                                            // scheme the thread just removes dialog 309.
                                            if (!isAttachedToActivity()) {
                                                return;
                                            }

                                            // Do we have an actual result
                                            if ("file".equals(mResultUri.getScheme())) {
                                                // save new data, remove old
                                                DraftResource existingResource =
                                                        DraftResourceLoader.createDraftResource(mSourceUri, mIsLinkedNote);
                                                // The loader targets the current note guid and
                                                // linked notebook, with the linked flag captured
                                                // when markup was launched.
                                                DraftResourceLoader loader = new DraftResourceLoader(mNoteGuid,
                                                        mLinkedNotebookGuid, mIsLinkedNote, getAccount().getInfo());
                                                DraftResource newResource;
                                                // The JSON resource from the markup activity takes
                                                // precedence and is cleared once used, so a later
                                                // save cannot reuse it.
                                                if (mDraftResource != null) {
                                                    newResource = mDraftResource;
                                                    loader.replaceResource(mActivity,
                                                            existingResource, newResource,
                                                            getAccount().getInfo());
                                                    mDraftResource = null;
                                                } else {
                                                    // Without a JSON resource, the new resource is built
                                                    // from the output file URI alone, with the other two
                                                    // arguments null.
                                                    newResource = new DraftResource(mResultUri, null, null);
                                                    loader.replaceResource(mActivity,
                                                            existingResource, newResource,
                                                            getAccount().getInfo());
                                                }
                                            }
                                            removeDialog(309);
                                        } catch (NoteComposerException e) {
                                            LOG.error("note size requires premium,", e);
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isAttachedToActivity()) {
                                                        return;
                                                    }

                                                    removeDialog(309);
                                                    CrashReporter.reportException(new Exception("Hit NoteSizeRequiresUpgradeException in GalleryFragment's NegativeButton"));
                                                }
                                            });
                                            return;
                                        } catch (NoteSizeLimitException e) {
                                            LOG.error("note size would exceed max length,", e);
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isAttachedToActivity()) {
                                                        return;
                                                    }

                                                    removeDialog(309);
                                                    ToastUtils.show(R.string.note_size_exceeded,
                                                            Toast.LENGTH_SHORT, 0);
                                                }
                                            });
                                            return;
                                        } catch (Exception e) {
                                            LOG.error("replaceResource(),", e);
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isAttachedToActivity()) {
                                                        return;
                                                    }
                                                    removeDialog(309);
                                                    if (mActivity != null) {
                                                        ToastUtils.show(
                                                                R.string.operation_failed,
                                                                Toast.LENGTH_LONG, 0);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }).start();

                                // Shown on the UI thread right after the save thread starts.
                                showDialog(309);
                            }
                        })
                        .setNegativeButton(R.string.add_res_btn, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Adding follows the same order as replacing: clear the flag,
                                // remove the prompt, start a thread and show dialog 309.
                                mMarkupDialogShowing = false;
                                removeDialog(307);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (!isAttachedToActivity()) {
                                                return;
                                            }

                                            String pathStr = mResultUri.toString();

                                            if (pathStr.indexOf("file:/") != -1) {
                                                pathStr = pathStr.substring(7);
                                            }

                                            File file = new File(pathStr);
                                            // File.length returns 0 when the file does not exist;
                                            // the length is passed on to addResource.
                                            long length = file.length();

                                            // The added resource is appended after the current
                                            // last image, so its index is the current count. With
                                            // 4 images it becomes position 4, the fifth page.
                                            // handleSyncEvent uses this value to reopen on the new
                                            // image after the note is saved.
                                            mPendingImagePosition = mAdapter.getCount();

                                            DraftResourceLoader loader = new DraftResourceLoader(mNoteGuid,
                                                    mLinkedNotebookGuid, mIsLinkedNote, getAccount().getInfo());
                                            DraftResource newResource;
                                            // As in the replace path, the parsed markup resource
                                            // is used once and then cleared.
                                            if (mDraftResource != null) {
                                                newResource = mDraftResource;
                                                mDraftResource = null;
                                            } else {
                                                newResource = new DraftResource(mResultUri, null, null);
                                            }
                                            loader.addResource(mActivity, newResource, length,
                                                    getAccount().getInfo());
                                            removeDialog(309);
                                        } catch (NoteComposerException e) {
                                            LOG.error("note size requires premium,", e);
                                            // Each failure path resets the pending position, so
                                            // the next sync event reopens on the current page
                                            // instead.
                                            mPendingImagePosition = -1;
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isAttachedToActivity()) {
                                                        return;
                                                    }

                                                    removeDialog(309);
                                                    CrashReporter.reportException(new Exception("Hit NoteSizeRequiresUpgradeException in GalleryFragment's NegativeButton"));
                                                }
                                            });
                                            return;
                                        } catch (NoteSizeLimitException e) {
                                            LOG.error("note size would exceed max length,", e);
                                            mPendingImagePosition = -1;
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isAttachedToActivity()) {
                                                        return;
                                                    }

                                                    removeDialog(309);
                                                    ToastUtils.show(R.string.note_size_exceeded,
                                                            Toast.LENGTH_SHORT, 0);
                                                }
                                            });
                                            return;
                                        } catch (Exception e) {
                                            LOG.error("appendResource(),", e);
                                            mPendingImagePosition = -1;
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!isAttachedToActivity()) {
                                                        return;
                                                    }

                                                    removeDialog(309);
                                                    if (mActivity != null) {
                                                        ToastUtils.show(
                                                                R.string.operation_failed,
                                                                Toast.LENGTH_LONG, 0);

                                                    }
                                                }
                                            });
                                        }
                                    }
                                }).start();

                                showDialog(309);
                            }
                        }).setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Cancelling the replace-or-add prompt does not discard
                                        // silently; it asks for confirmation with dialog 308.
                                        mMarkupDialogShowing = false;
                                        showDialog(308);
                                    }
                                }).create();
            }
            case 308: {
                // OK only closes this dialog, leaving the markup unsaved, while Cancel returns to
                // the replace-or-add prompt.
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.discard_markup_title)
                        .setMessage(R.string.discard_markup_text)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(308);

                            }
                        })
                        .setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Going back shows dialog 307 again; mMarkupDialogShowing stays
                                // false because it was cleared on cancel.
                                removeDialog(308);
                                showDialog(307);
                            }
                        }).setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Dismissing with back only closes the confirmation, which
                                        // has the same effect as OK.
                                        removeDialog(308);
                                    }
                                }).create();
            }

            // Unknown ids return null, so no dialog is created for them.
            default:
                return null;
        }
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflate,
                             ViewGroup root,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it to root; the framework attaches the returned
        // view.
        super.onCreateView(inflate, root, savedInstanceState);
        ViewGroup mainView = (ViewGroup) inflate.inflate(R.layout.gallery_layout, root, false);

        final Toolbar toolbar = (Toolbar) mainView.findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        // Initialize view fields
        mViewPager = (GalleryViewPager) mainView.findViewById(R.id.gallery_view_pager);
        // The adapter gets the fragment and the pager, so it can call back into them, as
        // takePageChangeAction does through adapter1.fragment.
        mAdapter = new GalleryAdapter(root.getContext(), this, mViewPager);
        // Page margin is 20 dp, converted to pixels for this display.
        int margin = DisplayUtils.dpToPx(20.0F);
        mViewPager.setPageMargin(margin);

        // Tablets pass 0 as the offscreen page limit; phones keep 1.
        if (mIsTablet) {
            mViewPager.setOffscreenPageLimit(0);
        } else {
            // keep this setting the same as ViewPager default value
            mViewPager.setOffscreenPageLimit(1);
        }

        // restore saved state
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            // Restored values are written into the pending intent so initializeAdapter2 uses them;
            // this requires pendingIntent to be non-null by the time the view is created.
            int imagePosition = savedInstanceState
                    .getInt("EXTRA_IMAGE_POSITION", -1);
            if (imagePosition != -1) {
                pendingIntent.putExtra("EXTRA_IMAGE_POSITION",
                        imagePosition);
            }
            // The markup URIs are restored so a result arriving after recreation still has its
            // source and output.
            String srcUrl = savedInstanceState.getString("SRC_URL");
            if (srcUrl != null) {
                mSourceUri = Uri.parse(srcUrl);
            }
            String dstUrl = savedInstanceState.getString("DST_URL");
            if (dstUrl != null) {
                mResultUri = Uri.parse(dstUrl);
            }
            // Restores the resource parsed from the markup result, or null if none was saved.
            mDraftResource = savedInstanceState.getParcelable("DST_RESOURCE");
        }

        mActivity.getResources().getString(R.string.note_size_exceeded_detailed);
        // Created here so onDestroy always has an instance to release, even if the user never
        // shares.
        mShareUtils = new ShareUtils(mActivity, getAccount());

        // start progress bar at UI thread
        startProgress();

        // Submitted after the saved state has been copied into the intent, so the initialization
        // sees the restored position.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The attachment check runs again on the executor thread because the task may
                    // start after the fragment has detached.
                    if (!isAttachedToActivity()) {
                        return;
                    }

                    // Exceptions are logged and the finally block still signals the end of
                    // progress.
                    initializeAdapter2();
                } catch (Exception e) {
                    LOG.error("error in initializing adapter,", e);
                } finally {
                    // stop progress bar at UI thread
                    endProgress();
                }
            }
        });

        // add page change listener
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every selection, user swipe or setCurrentItem alike, refreshes the title, menu
                // state, timer and progress dialog.
                takePageChangeAction(position);
            }
        });

        return mainView;
    }

    @Override
    public void onDestroy() {
        // Background work keeps running until the steps below stop it.
        super.onDestroy();

        // Set first, so AsyncTask callbacks and queued initialization that finish after this point
        // return without touching the UI.
        mDestroyed = true;
        mAdapter.cache.evictAll();

        if (mTimer != null) {
            // Cancelling stops a pending DelayedCheckTask from firing after destruction.
            mTimer.cancel();
        }

        if (mDetailsTask != null) {
            mDetailsTask.cancel(true);
        }

        if (mAdapter != null) {
            if (mAdapter.progressDialog != null) {
                mAdapter.progressDialog.cancel();
            }
            // Evicted again while holding the cache's monitor.
            synchronized (mAdapter.cache) {
                mAdapter.cache.evictAll();
            }
            // shutdownNow interrupts running loads and drops queued ones in both adapter
            // executors.
            mAdapter.executor.shutdownNow();
            if (mAdapter.ioExecutor != null) {
                mAdapter.ioExecutor.shutdownNow();
            }
        }

        if (mShareUtils != null) {
            mShareUtils.onDestroy();
        }

        if (mExecutor != null) {
            // Stops any queued or running adapter initialization.
            mExecutor.shutdownNow();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every action works on the current page's item; without one, a failure toast is shown and
        // the event still counts as handled.
        GalleryItem i = mAdapter.getCurrentItem();
        if (i == null) {
            LOG.error("onOptionsItemSelected() item data = null", null);
            ToastUtils.show(R.string.operation_failed,
                    Toast.LENGTH_SHORT, 0);

            return true;
        }
        switch (item.getItemId()) {
            case R.id.download: {
                // Passes the item's URI string, the current note guid and the item's linked flag
                // to the export.
                startExportSync(getAccount(), i.uri.toString(), mNoteGuid, i.linked);

                return true;
            }
            case R.id.share: {
                LOG.info("handleShare::", null);
                // Each share cancels the previous task and replaces ShareUtils, so an older task
                // cannot finish into a new share.
                if (mShareTask != null) {
                    mShareTask.cancel(true);
                }
                if (mShareUtils != null) {
                    mShareUtils.onDestroy();
                }
                mShareUtils = new ShareUtils(mActivity, getAccount());

                // A new task is needed each time because an AsyncTask can be executed only once.
                mShareTask = new ShareTask(i);
                mShareTask.execute();

                return true;
            }
            case R.id.details: {
                // show info
                LOG.info("handleDetails::uri " + i.uri, null);

                // cancel previous task
                if (mDetailsTask != null) {
                    // Only one details dialog is prepared at a time.
                    mDetailsTask.cancel(true);
                }
                mDetailsTask = new DetailsTask(i);
                mDetailsTask.execute();
                return true;
            }
            case R.id.daltetro: {
                // find the correct URI to use
                GameControllerDelegate params = new GameControllerDelegate();
                // preferredUri is resolved in the background before handleDaltetro runs on the UI
                // thread.
                params.execute(i);
                return true;
            }
            case R.id.ocr: {
                // The target note is cleared before OCR starts on the item's URI string, and the
                // click is then sent to Tracker.
                OcrEngine.getInstance().setTargetNote(null);
                OcrEngine.getInstance().ocrFromFilePath(i.uri.toString());
                Tracker.trackEvent("note", "click_ocr_btn", "photo_preview", null);
                return true;
            }

            default:
                // Unknown menu ids go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the fragment resumes, a prompt that was showing is recreated, so it matches the
        // restored markup fields.
        if (mMarkupDialogShowing) {
            // Re-show the markup dialog
            removeDialog(307);
            showDialog(307);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        int currentImagePosition = mViewPager.getCurrentItem();
        // The position is written only once the pager has its adapter. Otherwise, on restore,
        // the -1 default leaves the intent's own position in place.
        if (mViewPager.getAdapter() != null) {
            outState.putInt("EXTRA_IMAGE_POSITION",
                    currentImagePosition);
        }
        // The keys here must match those read in onCreateView: EXTRA_IMAGE_POSITION, SRC_URL,
        // DST_URL and DST_RESOURCE.
        if (mSourceUri != null) {
            outState.putString("SRC_URL",
                    mSourceUri.toString());
        }
        if (mResultUri != null) {
            outState.putString("DST_URL",
                    mResultUri.toString());
        }
        // mDraftResource is written with putParcelable, and onCreateView reads it back with
        // getParcelable.
        if (mDraftResource != null) {
            outState.putParcelable("DST_RESOURCE", mDraftResource);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Cache entries for pages shown in a SubsamplingScaleImageView are dropped when the
        // fragment stops.
        super.onStop();

        // remove any complex images from cache
        if (mAdapter != null) {
            if (mAdapter.cache != null) {
                // Cache entries are removed by page index, and only where the pager holds a
                // SubsamplingScaleImageView at that index.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    View v = mViewPager.getViewAt(i);
                    if (v instanceof SubsamplingScaleImageView) {
                        mAdapter.cache.remove(i);
                    }
                }
            }
        }
    }

    @Override
    public int getOptionsMenuResId() {
        return R.menu.gallery;
    }

    @Override
    public int getDialogId() {
        return 1200;
    }

    /**
     * Finds a shareable content URI for the item's local file in the background, then builds an
     * ACTION_SEND intent on the UI thread. Text types are sent as text, and anything else as a
     * file stream.
     */
    private class ShareTask extends AsyncTask<Uri, Void, Uri> {

        final GalleryItem mItem;

        ShareTask(GalleryItem i) {
            mItem = i;
        }

        @Override
        protected void onCancelled() {
            // A cancelled share still signals the end of progress.
            endProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            startProgress();
        }

        @Override
        protected Uri doInBackground(Uri... params) {
            // The check is on mItem.uri, but the content URI is built from the item's localPath
            // with read access.
            if (mItem.uri != null) {
                return ComponentResolver.INSTANCE.getFromFragment(GalleryFragment.this,
                        ApplicationComponent.class).getSharingPermissions()
                        .toContentUri(new File(mItem.localPath), SharingUriResolver.AccessMode.READ);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Uri result) {
            // Returns early when the fragment is destroyed or detached, before any progress or
            // share UI is touched.
            if (mDestroyed || !isAttachedToActivity()) {
                return;
            }
            endProgress();
            // A null URI from the background step ends in the share failure message.
            if (result != null && mItem != null) {
                String type = mItem.mimeType;
                Intent shareIntent = new Intent();
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // A missing MIME type is treated as JPEG for the intent and the file name below.
                if (type == null) {
                    type = "image/jpeg";
                }
                // Types containing "text", such as "text/plain", send the URI as EXTRA_TEXT and
                // clear result, so startShare gets no stream.
                if (type.contains("text")) {
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType(type);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, result.toString());
                    result = null;
                } else {

                    // from Android 7.0 the file is shared through a FileProvider copy
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From Android 7.0 on, the file is copied into the external cache
                        // directory and shared through FileProvider. The name is the display name,
                        // or the base name plus an extension from the MIME type: "abc" with
                        // image/png becomes "abc.png".
                        final String path = mItem.localPath;
                        final String localName = mItem.displayName != null ?
                                mItem.displayName : mItem.baseName + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mItem.mimeType);
                        // Without a path or name, no copy can be made, so the share is reported as
                        // failed.
                        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(localName)) {
                            endProgress();
                            mShareUtils.showShareFailure();
                            return;
                        }
                        File srcFile = new File(path);
                        File destFile = new File(mActivity.getExternalCacheDir(), localName);
                        FileUtils2.copyFile(srcFile, destFile);
                        // The URI is issued under the app's own FileProvider authority for the
                        // copied file.
                        Uri authorizedUri = FileProvider.getUriForFile(mActivity, "com.obnevio", destFile);
                        // Read access to that URI is also granted directly to one fixed package.
                        mActivity.grantUriPermission("com.tencent.mm", authorizedUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        result = authorizedUri;
                    }

                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, result);
                    shareIntent.setType(type);
                }

                // The type and the stream URI, which is null for text shares, are passed along so
                // ShareUtils can start the chooser.
                mShareUtils.startShare(shareIntent, true, null, null, type, result);
            } else {
                endProgress();
                mShareUtils.showShareFailure();
            }
        }
    }

    /**
     * Builds four detail lines in the background, namely title, type, date taken and location,
     * then shows them in a dialog on the UI thread. Geocoding may do network or disk work, which
     * is why it runs on the background thread.
     */
    private class DetailsTask extends AsyncTask<Void, Void, CharSequence[]> {

        final GalleryItem mItem;

        DetailsTask(GalleryItem i) {
            mItem = i;
        }

        @Override
        protected void onCancelled() {
            endProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgress();
        }

        @Override
        protected CharSequence[] doInBackground(Void... params) {

            Resources r = mActivity.getResources();
            // The array size is fixed at 4, matching the four lines filled below.
            CharSequence[] data = new CharSequence[4];

            // The display name is preferred, with the base name as fallback, as in the pager
            // title.
            data[0] = r.getString(R.string.title) + ": "
                    + (mItem.displayName == null ? mItem.baseName : mItem.displayName);

            String type = mItem.mimeType;
            String typeDesc = "";
            if (type != null) {
                // The subtype is shown upper-cased: "image/jpeg" gives "JPEG", "png" gives "PNG",
                // and "image/" with nothing after the slash gives "IMAGE/".
                int slash = type.indexOf('/');
                if (slash == -1) {
                    typeDesc += type.toUpperCase();
                } else {
                    typeDesc += (slash + 1 < type.length()) ? type.substring(slash + 1)
                            .toUpperCase() : type.toUpperCase();
                }
            } else {
                typeDesc = "";
            }

            data[1] = r.getString(R.string.type) + ": " + typeDesc;

            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.SHORT);

            // A value of 0 means no capture date, and the "date unknown" text is shown instead.
            if (mItem.dateTaken != 0) {
                data[2] = r.getString(R.string.taken_on) + ": "
                        + df.format(new Date(mItem.dateTaken));
            } else {
                data[2] = r.getString(R.string.taken_on) + ": "
                        + r.getString(R.string.date_unknown);
            }

            double latitude = mItem.latitude;
            double longitude = mItem.longitude;
            String addressString = null;
            Context c = mActivity.getApplicationContext();
            // Coordinates of exactly (0, 0) are treated as having no location, so no lookup is
            // made.
            if ((latitude != 0) || (longitude != 0)) {
                try {
                    Address a = null;
                    Geocoder gc = new Geocoder(c);
                    List<Address> addresses = null;
                    try {
                        // Only one address is requested, and only when a geocoder backend is
                        // present.
                        if (Geocoder.isPresent()) {
                            addresses = gc.getFromLocation(latitude, longitude, 1);
                        }
                    } catch (Exception e) {
                        // A lookup failure is logged and leaves the address list null, so the
                        // unknown-location text is used.
                        GalleryUtil.LOG.error(e.toString(), e);
                    }
                    if (addresses != null && !addresses.isEmpty()) {
                        a = addresses.get(0);
                    }

                    // The address falls back from the first address line to the thoroughfare and
                    // then to the feature name; a literal "null" string counts as missing at each
                    // step.
                    if (a != null) {
                        addressString = a.getAddressLine(0);
                        if (addressString == null || "null".equals(addressString)) {
                            addressString = a.getThoroughfare();
                            if (addressString == null || "null".equals(addressString)) {
                                addressString = a.getFeatureName();
                            }
                        }
                    }
                } catch (Exception e) {
                    GalleryUtil.LOG.error(e.toString(), e);
                }
            }

            // Both null and empty strings fall back to the localized "location unknown" text.
            if (addressString == null || addressString.length() == 0) {
                addressString = r.getString(R.string.location_unknown);
            }
            data[3] = r.getString(R.string.location) + ": " + addressString;
            return data;
        }

        @Override
        protected void onPostExecute(CharSequence[] data) {
            // The dialog is shown only when the fragment is neither destroyed nor detached;
            // otherwise the result is dropped silently.
            if (!mDestroyed && isAttachedToActivity()) {
                endProgress();
                if (data != null) {
                    // show detail
                    final AlertDialog.Builder builder = new AlertDialog.Builder(
                            mActivity);
                    builder.setTitle(mActivity.getResources()
                            .getString(R.string.details));
                    builder.setItems(data, null);
                    // The neutral button has no listener, so it only closes the dialog.
                    builder.setNeutralButton(R.string.details_ok, null);
                    builder.show();
                } else {
                    ToastUtils.show(R.string.details_failure, Toast.LENGTH_SHORT, 0);
                }
            }
        }
    }

    /**
     * Resolves the item's preferred resource URI in the background, because it may need a database
     * query for the resource hash, then starts markup on the UI thread with the updated item.
     */
    class GameControllerDelegate extends AsyncTask<GalleryItem, Void, GalleryItem> {

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected GalleryItem doInBackground(GalleryItem... params) {
            // Without a parameter the task returns null, and onPostExecute then does nothing.
            if (null == params || 0 == params.length) {
                return null;
            }
            // The item passed in is updated in place, so the adapter's copy also gets the
            // preferred URI.
            GalleryItem p = params[0];
            // Every "/data" in the URI string is removed, so a URI ending in "/data" loses that
            // segment before the hash lookup.
            Uri rUri = Uri.parse(p.uri.toString().replace("/data", ""));
            // The path is "<noteGuid>/resources/<name>" under the linked or regular notes URI,
            // where name is the base name, or the resource hash when the base name is empty.
            p.preferredUri = Uri.withAppendedPath(p.linked ? ProviderContract.LinkedNotesContract.URI
                    : ProviderContract.NoteDirectUris.URI, mNoteGuid + "/resources/"
                    + (TextUtils.isEmpty(p.baseName)
                    ? DraftResourceQueries.getResourceHash(GalleryFragment.this.getAccount(), rUri) : p.baseName));
            return p;
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param result The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(GalleryItem result) {
            super.onPostExecute(result);
            if (null == result) {
                return;
            }
            // handleDaltetro runs on the UI thread, where starting an activity for a result is
            // allowed.
            GalleryFragment.this.handleDaltetro(result);
        }
    }

    @Override
    public boolean handleSyncEvent(final Context context, final Intent intent) {
        // Three broadcast actions are handled, matching configureSyncIntentFilter. The first two
        // update GUID and page extras in the pending intent for a later initialization, while
        // NOTE_DELETED shows the closing error dialog. The method always returns false.
        final String action = intent.getAction();
        if ("com.obnevio.action.NOTE_UPLOADED".equals(action)) {
            LOG.info("handleSyncEvent():: action =" + action, null);
            final int noteType = intent.getIntExtra("note_type", -1);
            // Only note types 1 and 2 are handled, and only for the note currently shown; the
            // pending intent must be non-null here.
            if (noteType == 1 || noteType == 2) {
                final String oldGuid = intent.getStringExtra("old_guid");
                final String newGuid = intent.getStringExtra("guid");

                LOG.info("handleSyncEvent():: oldguid = " + oldGuid
                        + " new guid = " + newGuid + " currentguid = " + mNoteGuid, null);
                if (oldGuid != null && oldGuid.equals(mNoteGuid)) {
                    // A local copy of the field is written; it is the same Intent object that
                    // initializeAdapter2 reads.
                    final Intent pendingIntent = this.pendingIntent;
                    pendingIntent.putExtra("LINKED_NB", mLinkedNotebookGuid);

                    // store the pending image position for later use, also reset the position
                    if (mPendingImagePosition != -1) {
                        pendingIntent.putExtra("EXTRA_IMAGE_POSITION", mPendingImagePosition);
                        mPendingImagePosition = -1;
                    } else {
                        pendingIntent.putExtra("EXTRA_IMAGE_POSITION", mViewPager.getCurrentItem());
                    }

                    // Type 1 stores the new guid from the broadcast, while type 2 keeps the old
                    // one.
                    if (noteType == 1) {
                        LOG.info("handleSyncEvent():: Note guid has been changed, reinitializing", null);
                        pendingIntent.putExtra("GUID", newGuid);
                    } else {
                        LOG.info("handleSyncEvent():: Note has been updated, reinitializing", null);
                        pendingIntent.putExtra("GUID", oldGuid);
                    }
                }
            }
        } else if ("com.obnevio.action.SAVE_NOTE_DONE".equals(action)) {
            LOG.info("handleSyncEvent():: action =" + action, null);
            final int noteType = intent.getIntExtra("note_type", -1);
            // Only type 2 counts for SAVE_NOTE_DONE, and only when note_guid matches the current
            // note.
            if (noteType == 2) {
                final String guid = intent.getStringExtra("note_guid");
                LOG.info("handleSyncEvent():: guid = " + guid + " currentguid = " + mNoteGuid, null);
                if (guid != null && guid.equals(mNoteGuid)) {
                    LOG.info("handleSyncEvent():: Note has been edited, reinitializing", null);
                    final Intent pendingIntent = this.pendingIntent;

                    // store the pending image position for later use, also reset the position
                    if (mPendingImagePosition != -1) {
                        pendingIntent.putExtra("EXTRA_IMAGE_POSITION", mPendingImagePosition);
                        mPendingImagePosition = -1;
                    } else {
                        pendingIntent.putExtra("EXTRA_IMAGE_POSITION", mViewPager.getCurrentItem());
                    }

                    // Only the page position is updated here; the GUID extra stays unchanged.
                    startProgress();
                }
            }
        } else if ("com.obnevio.action.NOTE_DELETED".equals(action)) {
            LOG.info("handleSyncEvent():: note has been deleted", null);
            // Shown for any NOTE_DELETED broadcast without comparing guids, and its OK button
            // finishes the activity.
            showErrorDialog(R.string.note_not_found);
        }

        // setup the return value
        return false;
    }

    /**
     * These actions must match the ones checked in handleSyncEvent.
     */
    @Override
    public void configureSyncIntentFilter(@NonNull IntentFilter filter) {
        // Each action added here has a branch in handleSyncEvent.
        filter.addAction("com.obnevio.action.NOTE_UPLOADED");
        filter.addAction("com.obnevio.action.SAVE_NOTE_DONE");
        filter.addAction("com.obnevio.action.NOTE_DELETED");
    }

    /**
     * return page name
     */
    @Override
    public String getScreenName() {
        return "GalleryFragment";
    }

    /**
     * Runs on the Timer's own thread 5 seconds after restartTimer schedules it. It holds a strong
     * reference to the fragment until it runs or is cancelled.
     */
    static class DelayedCheckTask extends TimerTask {

        final GalleryFragment fragment;

        DelayedCheckTask(GalleryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Checks attachment on the timer thread and, if attached, posts a second attachment
            // check to the fragment's handler on the UI thread.
            if (!fragment.isAttachedToActivity()) {
                return;
            }

            fragment.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.isAttachedToActivity();
                }
            });

        }

    }

    class UiLock {
    }
}
